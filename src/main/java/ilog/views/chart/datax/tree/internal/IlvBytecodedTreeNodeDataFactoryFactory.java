/*
 * Produces tree node data factories whose node classes are generated at run time with BCEL. A
 * column list is reduced to a signature string, such as "DOD", which is appended after '_' to the
 * IlvTreeNodeData class name. The shared class loader turns that name into a generated subclass
 * with one field per column and switch-based accessors. That class is handed to an
 * IlvBytecodedTreeNodeDataFactory. The generated setters report changes by the same rules as
 * IlvSimpleTreeNodeData's.
 */
package ilog.views.chart.datax.tree.internal;

import ilog.views.chart.datax.IlvDataColumnInfo;

import java.util.Iterator;
import java.util.List;

import org.apache.bcel.Constants;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.InstructionConstants;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.Select;
import org.apache.bcel.generic.TABLESWITCH;
import org.apache.bcel.generic.Type;

public class IlvBytecodedTreeNodeDataFactoryFactory extends IlvTreeNodeDataFactoryFactory {

    // Generates the node data class on demand; the suffix after the last '_' is the column type signature.
    private static class TreeNodeDataClassLoader extends ClassLoader {
        public TreeNodeDataClassLoader() {
        }

        /**
         * The field below passes the loader of IlvTreeNodeData here, so loadClass asks that loader
         * first and only names it cannot resolve reach findClass; the generated class's superclass
         * is also resolved through this parent.
         */
        public TreeNodeDataClassLoader(ClassLoader parent) {
            super(parent);
        }

        /**
         * Reached from loadClass only after the parent and the cache fail. Example:
         * "...IlvTreeNodeData_DOD" splits at the last '_' into the signature "DOD", from which a
         * three-field class is generated and defined under the full name.
         */
        @Override
        protected Class findClass(String name) throws ClassNotFoundException {
            int p = name.lastIndexOf('_');
            // The '_' must lie in the simple class name, after the last '.'; with no '_' at all (p
            // is -1), or with one only in the package part, the name is not one this loader can
            // generate.
            if (p <= name.lastIndexOf('.')) {
                throw new ClassNotFoundException(name);
            }
            String baseName = name.substring(p + 1);
            byte[] classBytes = generateClassBytes(name, baseName);
            return defineClass(name, classBytes, 0, classBytes.length);
        }
    }

    /**
     * One loader serves the whole class; ClassLoader.loadClass returns an already defined class
     * from its cache, so each signature is generated at most once and later factories for the same
     * column types share that class.
     */
    private static final ClassLoader dataClassLoader =
            new TreeNodeDataClassLoader(IlvTreeNodeData.class.getClassLoader());

    // Builds a subclass of IlvTreeNodeData with one private field per column:
    // a double field for 'D' in baseName, an Object field otherwise.
    private static byte[] generateClassBytes(String className, String baseName) {
        // The generated class extends IlvTreeNodeData directly; the source file name is only a
        // label written into the class file.
        String superClassName = IlvTreeNodeData.class.getName();
        ClassGen cg = new ClassGen(className, superClassName, "AutomaticallyGenerated.java",
                Constants.ACC_PUBLIC | Constants.ACC_SUPER, new String[]{});
        ConstantPoolGen cp = cg.getConstantPool();
        InstructionFactory factory = new InstructionFactory(cg, cp);
        // One field and one switch case per signature character; len 0 yields a class with no
        // fields whose four accessors always throw.
        int len = baseName.length();
        String[] fieldNames = new String[len];
        for (int i = 0; i < len; i++) {
            fieldNames[i] = "_field" + i;
        }
        // Match values for every TABLESWITCH below: case i selects column i, so indices 0..len-1
        // are dense and any other index takes the default target.
        int[] indices = new int[len];
        for (int i = 0; i < len; i++) {
            indices[i] = i;
        }
        for (int i = 0; i < len; i++) {
            char c = baseName.charAt(i);
            // A 'D' column holds a primitive double, so no boxed Double is kept per value; every
            // other character gives a field of type Object.
            FieldGen fg = new FieldGen(Constants.ACC_PRIVATE, c == 'D' ? Type.DOUBLE : Type.OBJECT, fieldNames[i], cp);
            cg.addField(fg.getField());
        }

        // Constructor
        InstructionList il = new InstructionList();
        MethodGen mg = new MethodGen(Constants.ACC_PUBLIC, Type.VOID, Type.NO_ARGS, new String[]{}, "<init>",
                className, il, cp);
        Select s;
        InstructionHandle start;
        // The constructor only loads this and invokes the superclass no-argument constructor, so
        // IlvTreeNodeData needs one that the generated subclass can reach.
        il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
        il.append(factory.createInvoke(superClassName, "<init>", Type.VOID, Type.NO_ARGS, Constants.INVOKESPECIAL));
        il.append(InstructionFactory.createReturn(Type.VOID));
        // Stack depth and local slot count are computed from the appended instructions, so both
        // calls must follow the last append and precede getMethod.
        mg.setMaxStack();
        mg.setMaxLocals();
        cg.addMethod(mg.getMethod());
        il.dispose();

        // getValueAt(int)
        il = new InstructionList();
        mg = new MethodGen(Constants.ACC_PUBLIC, Type.OBJECT, new Type[]{Type.INT}, new String[]{"columnIndex"},
                "getValueAt", className, il, cp);
        s = null;
        if (len > 0) {
            // Local 0 is this and local 1 is columnIndex; the switch dispatches on that int.
            il.append(InstructionFactory.createLoad(Type.INT, 1));
            // The target array starts empty and is filled case by case with setTarget(i, start);
            // the default target is set after the loop, once the throw block exists.
            s = new TABLESWITCH(indices, new InstructionHandle[len], null);
            il.append(s);
            for (int i = 0; i < len; i++) {
                char c = baseName.charAt(i);
                if (c == 'D') {
                    // A double column is boxed as new Double(field): NEW and DUP leave two
                    // references, one consumed by the constructor and one returned.
                    start = il.append(factory.createNew("java.lang.Double"));
                    il.append(InstructionConstants.DUP);
                    il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.DOUBLE, Constants.GETFIELD));
                    il.append(factory.createInvoke("java.lang.Double", "<init>", Type.VOID, new Type[]{Type.DOUBLE},
                            Constants.INVOKESPECIAL));
                } else {
                    start = il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.OBJECT, Constants.GETFIELD));
                }
                il.append(InstructionFactory.createReturn(Type.OBJECT));
                // start is the first instruction of case i, so the switch jumps straight to this
                // column's code; each case ends in its own return, so no case falls through into
                // the next.
                s.setTarget(i, start);
            }
        }
        // Shared tail for bad indices: negative ones and those at or past len both reach it
        // through the default target. With len 0 no switch is emitted and the method simply
        // throws.
        start = il.append(factory.createNew("java.lang.IllegalArgumentException"));
        il.append(InstructionConstants.DUP);
        il.append(factory.createInvoke("java.lang.IllegalArgumentException", "<init>", Type.VOID, Type.NO_ARGS,
                Constants.INVOKESPECIAL));
        il.append(InstructionConstants.ATHROW);
        if (s != null) {
            s.setTarget(start);
        }
        mg.setMaxStack();
        mg.setMaxLocals();
        cg.addMethod(mg.getMethod());
        il.dispose();

        // setValueAt(Object, int, boolean)
        il = new InstructionList();
        mg = new MethodGen(Constants.ACC_PUBLIC, Type.BOOLEAN, new Type[]{Type.OBJECT, Type.INT, Type.BOOLEAN},
                new String[]{"value", "columnIndex", "forReal"}, "setValueAt", className, il, cp);
        s = null;
        if (len > 0) {
            // Slots: 0 this, 1 value, 2 columnIndex, 3 forReal; slots 4-5 receive the field's
            // previous content (a double takes two slots) and 6-7 the new double, so the two never
            // overlap.
            int value = 1;
            int columnIndex = 2;
            int forReal = 3;
            int valueDouble = 4;
            int currentValueDouble = 6;
            il.append(InstructionFactory.createLoad(Type.INT, columnIndex));
            s = new TABLESWITCH(indices, new InstructionHandle[len], null);
            il.append(s);
            for (int i = 0; i < len; i++) {
                char c = baseName.charAt(i);
                if (c == 'D') {
                    // The old value is saved before any write, so the result can compare old
                    // against new even after forReal has stored the new value.
                    start = il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.DOUBLE, Constants.GETFIELD));
                    il.append(InstructionFactory.createStore(Type.DOUBLE, valueDouble));
                    il.append(InstructionFactory.createLoad(Type.OBJECT, value));
                    // value must be a Number: another type fails the cast with ClassCastException
                    // and null fails the doubleValue call with NullPointerException, in both cases
                    // before the field is written.
                    il.append(factory.createCheckCast(new ObjectType("java.lang.Number")));
                    il.append(factory.createInvoke("java.lang.Number", "doubleValue", Type.DOUBLE, Type.NO_ARGS,
                            Constants.INVOKEVIRTUAL));
                    il.append(InstructionFactory.createStore(Type.DOUBLE, currentValueDouble));
                    il.append(InstructionFactory.createLoad(Type.INT, forReal));
                    // When forReal is 0, IFEQ skips the store and jumps to the comparison, so the
                    // call only reports whether the value would change.
                    BranchInstruction branch1 = InstructionFactory.createBranchInstruction(Constants.IFEQ, null);
                    il.append(branch1);
                    il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(InstructionFactory.createLoad(Type.DOUBLE, currentValueDouble));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.DOUBLE, Constants.PUTFIELD));
                    InstructionHandle start1 = il.append(InstructionFactory.createLoad(Type.DOUBLE, valueDouble));
                    branch1.setTarget(start1);
                    il.append(InstructionFactory.createLoad(Type.DOUBLE, currentValueDouble));
                    // DCMPL pushes 0 only for equal doubles, and IFEQ then selects false; NaN
                    // yields -1, so NaN written over NaN counts as a change. Example: old 2.5, new
                    // 2.5 gives 0 and returns false; old 2.5, new 3.0 gives -1 and returns true.
                    il.append(InstructionConstants.DCMPL);
                    BranchInstruction branch2 = InstructionFactory.createBranchInstruction(Constants.IFEQ, null);
                    il.append(branch2);
                    // Both PUSH paths meet at the single IRETURN with exactly one int on the
                    // stack, which is the boolean result.
                    il.append(new PUSH(cp, 1));
                    BranchInstruction b = InstructionFactory.createBranchInstruction(Constants.GOTO, null);
                    il.append(b);
                    InstructionHandle branchEnd = il.append(new PUSH(cp, 0));
                    InstructionHandle end = il.append(InstructionFactory.createReturn(Type.INT));
                    branch2.setTarget(branchEnd);
                    b.setTarget(end);
                } else {
                    start = il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.OBJECT, Constants.GETFIELD));
                    // The Object case reuses slot 4 to hold the previous reference.
                    il.append(InstructionFactory.createStore(Type.OBJECT, valueDouble));
                    il.append(InstructionFactory.createLoad(Type.INT, forReal));
                    BranchInstruction branch1 = InstructionFactory.createBranchInstruction(Constants.IFEQ, null);
                    il.append(branch1);
                    il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(InstructionFactory.createLoad(Type.OBJECT, value));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.OBJECT, Constants.PUTFIELD));
                    InstructionHandle start1 = il.append(InstructionFactory.createLoad(Type.OBJECT, value));
                    branch1.setTarget(start1);
                    // value == null: changed unless the old value is null too
                    BranchInstruction branchValueNull = InstructionFactory.createBranchInstruction(Constants.IFNULL,
                            null);
                    il.append(branchValueNull);
                    // For a non-null value the result is !value.equals(old): a true equals jumps
                    // via IFNE to push 0. Example: old "a", new "a" returns false; old null, new
                    // "a" returns true.
                    il.append(InstructionFactory.createLoad(Type.OBJECT, value));
                    il.append(InstructionFactory.createLoad(Type.OBJECT, valueDouble));
                    il.append(factory.createInvoke("java.lang.Object", "equals", Type.BOOLEAN, new Type[]{Type.OBJECT},
                            Constants.INVOKEVIRTUAL));
                    BranchInstruction branchEquals = InstructionFactory.createBranchInstruction(Constants.IFNE, null);
                    il.append(branchEquals);
                    il.append(new PUSH(cp, 1));
                    BranchInstruction b1 = InstructionFactory.createBranchInstruction(Constants.GOTO, null);
                    il.append(b1);
                    InstructionHandle branchEnd1 = il.append(new PUSH(cp, 0));
                    BranchInstruction b1End = InstructionFactory.createBranchInstruction(Constants.GOTO, null);
                    il.append(b1End);
                    InstructionHandle equals = il.append(InstructionFactory.createLoad(Type.OBJECT, valueDouble));
                    BranchInstruction branch2 = InstructionFactory.createBranchInstruction(Constants.IFNULL, null);
                    il.append(branch2);
                    il.append(new PUSH(cp, 1));
                    BranchInstruction b2 = InstructionFactory.createBranchInstruction(Constants.GOTO, null);
                    il.append(b2);
                    InstructionHandle branchEnd = il.append(new PUSH(cp, 0));
                    InstructionHandle end = il.append(InstructionFactory.createReturn(Type.INT));
                    // The forward branches were created with null targets and are resolved only
                    // here, once every handle they point to has been appended.
                    branchValueNull.setTarget(equals);
                    branchEquals.setTarget(branchEnd1);
                    b1.setTarget(end);
                    b1End.setTarget(end);
                    branch2.setTarget(branchEnd);
                    b2.setTarget(end);
                }
                s.setTarget(i, start);
            }
        }
        start = il.append(factory.createNew("java.lang.IllegalArgumentException"));
        il.append(InstructionConstants.DUP);
        il.append(factory.createInvoke("java.lang.IllegalArgumentException", "<init>", Type.VOID, Type.NO_ARGS,
                Constants.INVOKESPECIAL));
        il.append(InstructionConstants.ATHROW);
        if (s != null) {
            s.setTarget(start);
        }
        mg.setMaxStack();
        mg.setMaxLocals();
        cg.addMethod(mg.getMethod());
        il.dispose();

        // getDoubleAt(int)
        il = new InstructionList();
        // Same switch layout and bad-index tail as getValueAt, but the result is a primitive
        // double.
        mg = new MethodGen(Constants.ACC_PUBLIC, Type.DOUBLE, new Type[]{Type.INT}, new String[]{"columnIndex"},
                "getDoubleAt", className, il, cp);
        s = null;
        if (len > 0) {
            il.append(InstructionFactory.createLoad(Type.INT, 1));
            s = new TABLESWITCH(indices, new InstructionHandle[len], null);
            il.append(s);
            for (int i = 0; i < len; i++) {
                // Both cases begin with this: for a double column it is the receiver of GETFIELD,
                // for an Object column the receiver of convertToDouble, with a second this loaded
                // for the field read.
                start = il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                char c = baseName.charAt(i);
                if (c == 'D') {
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.DOUBLE, Constants.GETFIELD));
                } else {
                    il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.OBJECT, Constants.GETFIELD));
                    // An Object column is converted by convertToDouble invoked on this, the same
                    // conversion IlvSimpleTreeNodeData.getDoubleAt applies.
                    il.append(factory.createInvoke(className, "convertToDouble", Type.DOUBLE, new Type[]{Type.OBJECT},
                            Constants.INVOKEVIRTUAL));
                }
                il.append(InstructionFactory.createReturn(Type.DOUBLE));
                s.setTarget(i, start);
            }
        }
        start = il.append(factory.createNew("java.lang.IllegalArgumentException"));
        il.append(InstructionConstants.DUP);
        il.append(factory.createInvoke("java.lang.IllegalArgumentException", "<init>", Type.VOID, Type.NO_ARGS,
                Constants.INVOKESPECIAL));
        il.append(InstructionConstants.ATHROW);
        if (s != null) {
            s.setTarget(start);
        }
        mg.setMaxStack();
        mg.setMaxLocals();
        cg.addMethod(mg.getMethod());
        il.dispose();

        // setDoubleAt(double, int, boolean)
        il = new InstructionList();
        mg = new MethodGen(Constants.ACC_PUBLIC, Type.BOOLEAN, new Type[]{Type.DOUBLE, Type.INT, Type.BOOLEAN},
                new String[]{"value", "columnIndex", "forReal"}, "setDoubleAt", className, il, cp);
        s = null;
        if (len > 0) {
            // Slots: 0 this, 1-2 the double argument, 3 columnIndex, 4 forReal; from 5 the
            // previous content, a double in 5-6, or an Object in 5 with the boxed new value in 6.
            int value = 1;
            int columnIndex = 3;
            int forReal = 4;
            int currentValueDouble = 5;
            il.append(InstructionFactory.createLoad(Type.INT, columnIndex));
            s = new TABLESWITCH(indices, new InstructionHandle[len], null);
            il.append(s);
            for (int i = 0; i < len; i++) {
                char c = baseName.charAt(i);
                if (c == 'D') {
                    start = il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.DOUBLE, Constants.GETFIELD));
                    // Previous double saved before the optional store, as in setValueAt.
                    il.append(InstructionFactory.createStore(Type.DOUBLE, currentValueDouble));
                    il.append(InstructionFactory.createLoad(Type.INT, forReal));
                    BranchInstruction branch = InstructionFactory.createBranchInstruction(Constants.IFEQ, null);
                    il.append(branch);
                    il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(InstructionFactory.createLoad(Type.DOUBLE, value));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.DOUBLE, Constants.PUTFIELD));
                    InstructionHandle start1 = il.append(InstructionFactory.createLoad(Type.DOUBLE, currentValueDouble));
                    branch.setTarget(start1);
                    il.append(InstructionFactory.createLoad(Type.DOUBLE, value));
                    // Old value first, then the argument; equal doubles return false, anything
                    // else, NaN included, returns true.
                    il.append(InstructionConstants.DCMPL);
                    BranchInstruction branch2 = InstructionFactory.createBranchInstruction(Constants.IFEQ, null);
                    il.append(branch2);
                    il.append(new PUSH(cp, 1));
                    BranchInstruction b = InstructionFactory.createBranchInstruction(Constants.GOTO, null);
                    il.append(b);
                    InstructionHandle branchEnd = il.append(new PUSH(cp, 0));
                    InstructionHandle end = il.append(InstructionFactory.createReturn(Type.INT));
                    branch2.setTarget(branchEnd);
                    b.setTarget(end);
                } else {
                    start = il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.OBJECT, Constants.GETFIELD));
                    il.append(InstructionFactory.createStore(Type.OBJECT, currentValueDouble));
                    // For an Object column the double is boxed once and kept in slot 6, so the
                    // same Double is both stored and compared.
                    il.append(factory.createNew("java.lang.Double"));
                    il.append(InstructionConstants.DUP);
                    il.append(InstructionFactory.createLoad(Type.DOUBLE, value));
                    il.append(factory.createInvoke("java.lang.Double", "<init>", Type.VOID, new Type[]{Type.DOUBLE},
                            Constants.INVOKESPECIAL));
                    int temp = 6;
                    il.append(InstructionFactory.createStore(Type.OBJECT, temp));
                    il.append(InstructionFactory.createLoad(Type.INT, forReal));
                    BranchInstruction branch = InstructionFactory.createBranchInstruction(Constants.IFEQ, null);
                    il.append(branch);
                    il.append(InstructionFactory.createLoad(Type.OBJECT, 0));
                    il.append(InstructionFactory.createLoad(Type.OBJECT, temp));
                    il.append(factory.createFieldAccess(className, fieldNames[i], Type.OBJECT, Constants.PUTFIELD));
                    InstructionHandle start1 = il.append(InstructionFactory.createLoad(Type.OBJECT, temp));
                    branch.setTarget(start1);
                    // The result is !newDouble.equals(old): a null or non-Double old value is
                    // unequal and reports a change; Double.equals compares bit patterns, so NaN
                    // over NaN reports no change here, unlike in a double column.
                    il.append(InstructionFactory.createLoad(Type.OBJECT, currentValueDouble));
                    il.append(factory.createInvoke("java.lang.Object", "equals", Type.BOOLEAN, new Type[]{Type.OBJECT},
                            Constants.INVOKEVIRTUAL));
                    BranchInstruction branch2 = InstructionFactory.createBranchInstruction(Constants.IFNE, null);
                    il.append(branch2);
                    il.append(new PUSH(cp, 1));
                    BranchInstruction b = InstructionFactory.createBranchInstruction(Constants.GOTO, null);
                    il.append(b);
                    InstructionHandle branchEnd = il.append(new PUSH(cp, 0));
                    InstructionHandle end = il.append(InstructionFactory.createReturn(Type.INT));
                    branch2.setTarget(branchEnd);
                    b.setTarget(end);
                }
                s.setTarget(i, start);
            }
        }
        start = il.append(factory.createNew("java.lang.IllegalArgumentException"));
        il.append(InstructionConstants.DUP);
        il.append(factory.createInvoke("java.lang.IllegalArgumentException", "<init>", Type.VOID, Type.NO_ARGS,
                Constants.INVOKESPECIAL));
        il.append(InstructionConstants.ATHROW);
        if (s != null) {
            s.setTarget(start);
        }
        mg.setMaxStack();
        mg.setMaxLocals();
        cg.addMethod(mg.getMethod());
        il.dispose();
        // Finished class file bytes, passed by findClass to defineClass.
        return cg.getJavaClass().getBytes();
    }

    /**
     * Example: columns typed Double, String, Double give "DOD". Only columns whose type is exactly
     * Double.class get primitive storage; an empty list gives an empty signature and a class with
     * no columns.
     */
    private String getColumnTypeSignature(List<IlvDataColumnInfo> columns) {
        StringBuffer sb = new StringBuffer();
        Iterator<IlvDataColumnInfo> iterator = columns.iterator();
        while (iterator.hasNext()) {
            IlvDataColumnInfo columnInfo = iterator.next();
            sb.append(columnInfo.getType() == Double.class ? 'D' : 'O');
        }
        return sb.toString();
    }

    @Override
    public IlvTreeNodeDataFactory getTreeNodeDataFactory(List<IlvDataColumnInfo> columns) {
        // Column lists with the same type sequence map to the same name, e.g.
        // "...IlvTreeNodeData_DOD", and so to one generated class.
        String className = IlvTreeNodeData.class.getName() + '_' + getColumnTypeSignature(columns);
        Class dataClass;
        try {
            // loadClass consults the parent loader and this loader's cache before findClass
            // generates the class.
            dataClass = dataClassLoader.loadClass(className);
        } catch (ClassNotFoundException exc) {
            // The checked failure is rethrown unchecked because this method declares no checked
            // exception.
            throw new RuntimeException(exc);
        }
        return new IlvBytecodedTreeNodeDataFactory(dataClass);
    }
}
