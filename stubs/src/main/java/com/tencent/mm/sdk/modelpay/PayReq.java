/*
 * Part of the stand-in for the old WeChat SDK (com.tencent.mm.sdk; registries serve only the
 * renamed com.tencent.mm.opensdk): a WeChat Pay request. The stand-in never pays it.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
