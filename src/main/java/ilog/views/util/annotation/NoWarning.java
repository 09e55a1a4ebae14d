package ilog.views.util.annotation;

/**
 * Marks an element whose use of the named API is intended, so that checkers reporting that API
 * do not warn about it.
 */
public @interface NoWarning {

    /**
     * The API whose use is intended, e.g. a method signature.
     */
    String value();
}
