/*
 * Holds a received message text as a MsgType whose getMsgType always reports TYPE_Typing.
 */
package com.dallalix.fakechatbot;

class TypingMsg implements MsgType {


    private final String ReceiveMsgs;

    TypingMsg(String ReceiveMsgs)
    {

        this.ReceiveMsgs=ReceiveMsgs;
    }
    public String getReceiveMsgs() {
        return ReceiveMsgs;
    }


    @Override
    public int getMsgType() {
        return TYPE_Typing;
    }
}
