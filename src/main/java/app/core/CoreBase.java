package app.core;

/** The base BaseCache extends; no file gives it members, and no caller needs any. */
public abstract class CoreBase {
}
