package app.core;

/** The contract BaseCache implements; no file gives it members, and no caller needs any. */
public interface CoreContract {
}
