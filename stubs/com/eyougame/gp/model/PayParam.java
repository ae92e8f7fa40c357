// Stand-in for the publisher's game SDK: what a purchase asks for.
package com.eyougame.gp.model;

/**
 * Purchase fields as public strings, joined by toString for logging.
 */
public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String googleSku;
    public String cpOrderId;
    public String ctext;
    public String cpNotifyUrl;

    @Override
    public String toString() {
        return "serverId=" + serverId + " roleid=" + roleid + " sdkuid=" + sdkuid + " product=" + product
                + " amount=" + amount + " googleSku=" + googleSku + " cpOrderId=" + cpOrderId
                + " ctext=" + ctext + " cpNotifyUrl=" + cpNotifyUrl;
    }
}
