/*
 * Maps the full response envelope rather than only its payload: a success flag, a list of accounts
 * and an error holding a message. With the flag beside the list, a failed answer can be told apart
 * from one with no accounts. NamedBean serves for both product and owner because only their names
 * are read. ErrorBean is reused by ClassHourDetailResultBean.
 */
package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.util.List;

/**
 * The whole answer of /account/list: class-hour accounts, one per course and child.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ClassHourDetailListBean {
    private boolean success;
    private List<ResultBean> result;
    private ErrorBean error;

    public boolean isSuccess() {
        return success;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    public ErrorBean getErrorBean() {
        return error;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class ResultBean {
        /**
         * Field names double as JSON keys under field visibility ANY, so this field must keep its
         * exact name for the id to be filled.
         */
        private String _id;
        private NamedBean product;
        private NamedBean owner;
        /**
         * The balance is a double, so an account can hold a fractional number of hours such as
         * 1.5. It is 0.0 when the key is absent.
         */
        private double balance;

        public String get_id() {
            return _id;
        }

        public NamedBean getProduct() {
            return product;
        }

        public NamedBean getOwner() {
            return owner;
        }

        public double getBalance() {
            return balance;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class NamedBean {
        private String name;

        public String getName() {
            return name;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class ErrorBean {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
