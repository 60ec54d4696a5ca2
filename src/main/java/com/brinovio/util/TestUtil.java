/*
 * Builds a fixed PushStruct with id "2", an audio file URL, and a sender User with id "1333" and a
 * signature.
 */
package com.brinovio.util;

import com.brinovio.model.User;
import com.brinovio.push.PushStruct;

public class TestUtil {

    public static PushStruct getTestPushStruct(){
        new PushStruct();
        PushStruct pStruct = new PushStruct();
        pStruct.id = "2";
        pStruct.url = "http://203.0.113.10/uploads/2014-05/537e0041b5ce0.amr";
        User uu = new User();
        uu.signature = "测试签名";
        uu.id = "1333";
        pStruct.fromUser = uu;
        return pStruct;
    }

}
