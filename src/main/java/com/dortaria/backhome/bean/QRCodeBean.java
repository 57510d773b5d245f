/*
 * Serializable holder of an identifier plus nickname, name and avatar. The constructor sets all
 * four public fields, and the id is typed only as Serializable, so any serializable key fits.
 */
package com.dortaria.backhome.bean;

import com.dortaria.backhome.annotations.NotProguard;

import java.io.Serializable;

@NotProguard
public class QRCodeBean implements Serializable {
    public Serializable id;
    public String nickName;
    public String name;
    public String avatar;//头像

    public QRCodeBean(Serializable id, String nickName, String name, String avatar) {
        this.id = id;
        this.nickName = nickName;
        this.name = name;
        this.avatar = avatar;
    }
}
