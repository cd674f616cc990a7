/*
 * Holds one membership payment order and turns it into a JSON string and back through the nested
 * Map. formatValue and parseValue use the same keys and both skip absent fields, so a written
 * order reads back with the same fields set. getDeadline works out an expiry time by adding a
 * fixed span, chosen by the amount, to createTime, and isPayed reads the status code. SUBJECT and
 * AMOUNT are parallel arrays: the entry at index i in one belongs with index i in the other.
 */
package com.talretra.electronichouse.entity;

import com.xiaotian.common.Mylog;
import com.xiaotian.prefs.text.Mapper;
import com.xiaotian.serializer.json.JSONEntity;
import com.xiaotian.serializer.json.JSONField;
import com.xiaotian.util.UtilNotNull;

import org.json.JSONObject;

@JSONEntity
public class PayOrder {
    /**
     * Indexes 0, 1 and 2 pair with AMOUNT at the same index; getDeadline gives those amounts 1, 10
     * and 30 days, which matches the labels.
     */
    public static String[] SUBJECT = {
            "[电子家]APP会员服务(1天)",
            "[电子家]APP会员服务(10天)",
            "[电子家]APP会员服务(30天)"
    };
    public static String[] AMOUNT = {"0.80", "5.00", "8.00"};
    public static class Map implements Mapper<PayOrder> {
        /**
         * Returns null, logging the exception, when UtilNotNull.check rejects str or when the text
         * is not valid JSON. Each key is copied only when it is present, so a missing key leaves
         * its field null. orderInfo is not read here and stays null.
         */
        @Override
        public PayOrder parseValue(String str) {
            try {
                if (!UtilNotNull.check(str)) {
                    return null;
                }
                PayOrder order = new PayOrder();
                JSONObject json = new JSONObject(str);
                if (UtilNotNull.check(json.opt("orderId"))) {
                    order.setOrderId(json.getString("orderId"));
                }
                if (UtilNotNull.check(json.opt("type"))) {
                    order.setType(json.getInt("type"));
                }
                if (UtilNotNull.check(json.opt("typeName"))) {
                    order.setTypeName(json.getString("typeName"));
                }
                if (UtilNotNull.check(json.opt("subject"))) {
                    order.setSubject(json.getString("subject"));
                }
                if (UtilNotNull.check(json.opt("amount"))) {
                    order.setAmount(json.getString("amount"));
                }
                if (UtilNotNull.check(json.opt("status"))) {
                    order.setStatus(json.getInt("status"));
                }
                if (UtilNotNull.check(json.opt("createTime"))) {
                    order.setCreateTime(json.getLong("createTime"));
                }
                return order;
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                return null;
            }
        }

        /**
         * Writes only the fields that pass UtilNotNull.check, so an order with only orderId set
         * becomes a one-key object. A null order, or an exception while building the JSON, gives
         * an empty string.
         */
        @Override
        public String formatValue(PayOrder order) {
            if (order == null) {
                return "";
            }
            try {
                JSONObject json = new JSONObject();
                if (UtilNotNull.check(order.orderId)) {
                    json.put("orderId", order.orderId);
                }
                if (UtilNotNull.check(order.type)) {
                    json.put("type", order.type);
                }
                if (UtilNotNull.check(order.typeName)) {
                    json.put("typeName", order.typeName);
                }
                if (UtilNotNull.check(order.subject)) {
                    json.put("subject", order.subject);
                }
                if (UtilNotNull.check(order.amount)) {
                    json.put("amount", order.amount);
                }
                if (UtilNotNull.check(order.status)) {
                    json.put("status", order.status);
                }
                if (UtilNotNull.check(order.createTime)) {
                    json.put("createTime", order.createTime);
                }
                return json.toString();
            } catch (Exception e) {
                Mylog.printStackTrace(e);
                return "";
            }
        }
    }

    /**
     * The fields are boxed types, so a key absent from the JSON stays null instead of becoming 0.
     */
    @JSONField("orderId")
    String orderId;
    @JSONField(name = "type", type = 5)
    Integer type;
    @JSONField("typeName")
    String typeName;
    @JSONField("subject")
    String subject;
    @JSONField("amount")
    String amount;
    @JSONField(name = "status", type = 5)
    Integer status;
    @JSONField("orderInfo")
    String orderInfo;
    @JSONField(name = "createTime", type = 2)
    Long createTime;


    public String getAmount() {
        return amount;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * 到期时间
     * @return 如果有过期时间,返回过期时间,否则返回-1L
     */
    public Long getDeadline() {
        // Needs status, subject and amount to be present, but never looks at the value of status;
        // if any of them is missing the result is -1.
        if (!UtilNotNull.check(status)) {
            return -1L;
        }
        if (!UtilNotNull.check(subject)) {
            return -1L;
        }
        if (!UtilNotNull.check(amount)) {
            return -1L;
        }
        // Amounts are matched as exact strings, so "5.0" or "5" falls through to -1. Example:
        // amount "5.00" with createTime 1000 gives 1000 + 10*24*60*60*1000 = 864,001,000. The L
        // suffix keeps the product in long, because 30 days is 2,592,000,000 ms, which is past the
        // int range.
        if ("0.01".equals(amount)) {
            return createTime + 60L * 60 * 1000;
        } else if ("0.18".equals(amount)) {
            return createTime + 24L * 60 * 60 * 1000;
        } else if ("0.80".equals(amount)) {
            return createTime + 24L * 60 * 60 * 1000;
        } else if ("3.00".equals(amount)) {
            return createTime + 7L * 24 * 60 * 60 * 1000;
        } else if ("5.00".equals(amount)) {
            return createTime + 10L * 24 * 60 * 60 * 1000;
        } else if ("8.00".equals(amount)) {
            return createTime + 30L * 24 * 60 * 60 * 1000;
        } else {
            return -1L;
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSubject() {
        return subject;
    }

    public Integer getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * 是否已支付
     */
    public boolean isPayed() {
        // Checks for null before status == 1 unboxes the Integer, which would throw on null. Only
        // status 1 counts as paid.
        if (status == null) {
            return false;
        }
        return status == 1;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
