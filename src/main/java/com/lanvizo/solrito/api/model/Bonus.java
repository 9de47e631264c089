package com.lanvizo.solrito.api.model;

/**
 * The member's balances as api/bonus/getBonus answers them (decrypted items).
 */
public class Bonus {
    public String bonus;
    public String cash;
}
