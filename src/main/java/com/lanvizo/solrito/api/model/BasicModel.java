package com.lanvizo.solrito.api.model;

/**
 * The envelope of every API answer: the server's own code and message, and items, which holds the
 * encrypted payload (or plain JSON on a few endpoints).
 */
public class BasicModel {
    public int code;
    public String message;
    public Object items;
    /** In a decrypted verify answer (forgot password): "N" when no e-mail check follows, and the e-mail. */
    public String mail_verify;
    public String email;
}
