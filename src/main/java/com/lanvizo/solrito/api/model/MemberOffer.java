/*
 * Plain holder of one offer's id, name, text and picture URL. Each getter returns its public field
 * unchanged, so reading the field directly gives the same value.
 */
package com.lanvizo.solrito.api.model;

/**
 * One member offer (api/member/PromoMsgList, PromoMsgOne; decrypted items).
 */
public class MemberOffer {
    public String collectid;
    public String name;
    public String content;
    public String photourl;

    public String getCollectid() {
        return collectid;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getPhotourl() {
        return photourl;
    }
}
