/*
 * Serializable record of one user's profile: a numeric id, names, community name, avatar, contact
 * details and role flags, in public fields that callers fill directly; it has no behaviour of its
 * own.
 */
package com.dortaria.backhome.bean;

import com.dortaria.backhome.annotations.NotProguard;

import java.io.Serializable;
import java.util.List;

/**
 * des:用户信息实体类
 */
@NotProguard
public class UserInfo implements Serializable {
    public int user_id;//用户id
    public String nickname;//昵称
    public String community_name;//小区名字
    //头像地址
    public String avatar;
    //真实姓名
    public String name;
    //性别
    public String gender;
    //备注
    public String remark;
    //号码
    public String phone;
    //是否是老师
    public boolean is_teacher;

    public String signature;//个性签名

    public boolean is_parent;//是否是父母
    //是否是关注
    public boolean isFollow;

    /**
     * Has no initializer, so this stays null until a caller assigns a list.
     */
    public List<String> image;

    public int id_type;

}
