/*
 * Integer codes for the kinds of chat message, plus the accessor through which each message object
 * reports its code.
 */
package com.dallalix.fakechatbot;

public interface MsgType {
    int TYPE_Send = 1;
    int TYPE_Receive = 2;
    int TYPE_Typing = 3;
    int TYPE_D = 4;
    int TYPE_E = 5;
    int TYPE_F = 6;
    int TYPE_G = 7;
    int Type_Gpics = 8;
    int Type_Galbums = 9;
    int Type_Send_Pic = 11;
    int Type_Recieve = 12;
    int Type_Date = 13;

    int getMsgType();
}
