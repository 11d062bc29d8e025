package com.dallalix.fakechatbot;

class ReceiveMsgs implements MsgType {
    private final String ReceiveMsgs;

    ReceiveMsgs(String msgs) {
        this.ReceiveMsgs = msgs;
    }

    @Override
    public int getMsgType() {
        return TYPE_Receive;
    }


    public String getReceiveMsgs() {
        return ReceiveMsgs;
    }
}
