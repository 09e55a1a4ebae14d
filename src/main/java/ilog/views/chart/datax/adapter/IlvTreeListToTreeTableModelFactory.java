package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.tree.list.IlvTreeListModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import javax.swing.tree.TreeModel;

/** 
 * An {@code IlvTreeListModel} to {@code TreeTableModel} factory/adapter.
 *
 */
public class IlvTreeListToTreeTableModelFactory {

    /** Creates a new {@code IlvTreeListModel} to target adapter.
      * Notice that returned {@code TreeModel}'s are adapters to the underlying model.
      * They're also adapters converting from the {@code TreeModel} API to the
      * target interface, so the adapter is implicit.
      * @param treeListModel the source data model
      * @param targetModelClass target model interface class
      * @return the adapted model
      * @throws IllegalArgumentException if the target class is invalid
      */
    public TreeModel createAdapter(IlvTreeListModel treeListModel,
                                   Class targetModelClass) {
        IlvTreeListToTreeTableModel treeModel = new IlvTreeListToTreeTableModel(treeListModel);
        treeModel.setTargetModelClass(targetModelClass);
        Object proxy = Proxy.newProxyInstance(targetModelClass.getClassLoader(),
                                               new Class[] {
                                                   TreeModel.class,
                                                   targetModelClass
                                               },
                                               new Delegator(targetModelClass, treeModel));
        treeModel.setProxyModel((TreeModel)proxy);
        return (TreeModel)proxy;
    }

    /** Creates a new {@code IlvTreeListModel} adapter.
      * Notice that returned {@code TreeTableModel}'s are adapters to an underlying model.
      * They're also adapters converting from the {@code TreeModel} API to the
      * target interface, so the adapter is implicit.
      * @param treeListModel the source data model
      * @param targetModelClass target model interface class
      * @param adapterClass class of adapter to use. Must derive
      * {@code IlvTreeListToTreeTableModel} and have a public constructor taking
      * an {@code IlvTreeListModel} as parameter.
      * @return the adapted model
      * @throws IllegalArgumentException if the adapter class or the model class is invalid
      */
    public TreeModel createAdapter(IlvTreeListModel treeListModel,
                                   Class targetModelClass,
                                   Class adapterClass) {
        IlvTreeListToTreeTableModel treeModel;
        try {
            Constructor constructor =
                adapterClass.getConstructor(new Class[] {
                                                IlvTreeListModel.class
                                            });
            treeModel = (IlvTreeListToTreeTableModel)constructor.newInstance(new Object[] { treeListModel });
            treeModel.setTargetModelClass(targetModelClass);
        } catch (NoSuchMethodException e) {
            throw
                new IllegalArgumentException("invalid adapterClass " + adapterClass
                                             + ": no constructor taking an IlvTreeListModel");
        } catch (SecurityException e) {
            throw
                new IllegalArgumentException("invalid adapterClass " + adapterClass
                                             + ": constructor taking an IlvTreeListModel not accessible");
        } catch (InstantiationException e) {
            throw
                new IllegalArgumentException("invalid adapterClass " + adapterClass
                                             + ": abstract class");
        } catch (IllegalAccessException e) {
            throw
                new IllegalArgumentException("invalid adapterClass " + adapterClass
                                             + ": constructor taking an IlvTreeListModel not accessible");
        } catch (InvocationTargetException e) {
            e.getTargetException().printStackTrace();
            throw
                new RuntimeException(e);
        } catch (ExceptionInInitializerError e) {
            e.getCause
				().printStackTrace();
            throw
                new RuntimeException(e);
        } catch (ClassCastException e) {
            throw
                new IllegalArgumentException("invalid adapterClass " + adapterClass
                                             + ": does not implement TreeModel");
        }

        // All is well, create adapter
        Object proxy = Proxy.newProxyInstance(targetModelClass.getClassLoader(),
                                               new Class[] {
                                                   TreeModel.class,
                                                   targetModelClass
                                               },
                                               new Delegator(targetModelClass, treeModel));
        treeModel.setProxyModel((TreeModel)proxy);
        return (TreeModel)proxy;
    }

    private static class Delegator implements InvocationHandler {
        private static final MethodSignature[] signatures
            = new MethodSignature[] {

                new MethodSignature("getColumnCount", new Class[] {
                                    }),
                new MethodSignature("getColumnName", new Class[] {
                                        Integer.TYPE
                                    }),
                new MethodSignature("getColumnClass", new Class[] {
                                        Integer.TYPE
                                    }),
                new MethodSignature("getValueAt", new Class[] {
                                        Object.class, Integer.TYPE
                                    }),
                new MethodSignature("setValueAt", new Class[] {
                                        Object.class, Object.class, Integer.TYPE
                                    }),
                new MethodSignature("isCellEditable", new Class[] {
                                        Object.class, Integer.TYPE
                                    }),
            };

        private static final String[] listenerMethodNames
            = new String[] {
                "addTreeTableModelListener",
                "removeTreeTableModelListener",
            };

        private Method[] delegateMethods;
        private int pairCount;
        private Object target;
        Delegator(Class targetModelClass,
                  Object target) {
            // Introspect both classes, find each method needed
            Class callerClass = target.getClass();
            ArrayList list = new ArrayList();
            for (int i = 0; i < signatures.length; i++) {
                MethodSignature sig = signatures[i];
                try {
                    list.add(targetModelClass.getMethod(sig.name,
                                                        sig.parameterTypes));
                } catch (NoSuchMethodException e) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": method '" + sig.name + "' is missing");
                } catch (NoClassDefFoundError e) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": dependency not found: " + e.getMessage());
                } catch (SecurityException e) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": method '" + sig.name + "' is not accessible");
                }
                try {
                    list.add(callerClass.getMethod(sig.name,
                                                   sig.parameterTypes));
                } catch (NoSuchMethodException e) {
                    throw new IllegalArgumentException("invalid adapterClass " + callerClass
                                                       + ": method '" + sig.name + "' is missing");
                } catch (SecurityException e) {
                    throw new IllegalArgumentException("invalid adapterClass " + callerClass
                                                       + ": method '" + sig.name + "' is not accessible");
                }
            }


            try {
                // Add the listener methods declared by the target class,
                // paired with the adapter's methods taking an Object.
                Method[] methods = targetModelClass.getMethods();
                for (int i = 0; i < methods.length; i++) {
                    Method m = methods[i];
                    String name = m.getName();
                    for (int j = 0; j < listenerMethodNames.length; j++) {
                        if (name.equals(listenerMethodNames[j])) {
                            list.add(m);
                            try {
                                list.add(callerClass.getMethod(name,
                                                               new Class[] {
                                                                   Object.class
                                                               }));
                            } catch (NoSuchMethodException e) {
                                throw new IllegalArgumentException("invalid adapterClass " + callerClass
                                                                   + ": method '" + name + "' is missing");
                            } catch (SecurityException e) {
                                throw new IllegalArgumentException("invalid adapterClass " + callerClass
                                                                   + ": method '" + name + "' is not accessible");
                            }
                            // Stop at the first matching name
                            break;
                        }
                    }
                }
            } catch (SecurityException e) {
                throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                   + ": cannot access methods");
            }
            // Save list
            delegateMethods = (Method[])list.toArray(new Method[0]);
            pairCount = delegateMethods.length / 2;
            this.target = target;
        }


        // Methods declared by the target model class are mapped to the
        // corresponding adapter methods; any other method is invoked
        // on the adapter as is.
        @Override
        public Object invoke(Object proxy,
                             Method method,
                             Object[] args) {
            try {
                Method delegateMethod = method;
                // Look for corresponding method
                for (int i = 0; i < pairCount; i++) {
                    if (method.equals(delegateMethods[2*i])) {
                        delegateMethod = delegateMethods[2*i+1];
                        break;
                    }
                }
                return delegateMethod.invoke(target, args);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                e.getTargetException().printStackTrace();
                throw new RuntimeException(e);
            }
        }


        private static final class MethodSignature {
            String name;
            Class[] parameterTypes;
            MethodSignature(String name, Class[] parameterTypes) {
                this.name = name;
                this.parameterTypes = parameterTypes;
            }
        }
    }
}
