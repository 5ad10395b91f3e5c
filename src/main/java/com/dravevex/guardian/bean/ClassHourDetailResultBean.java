/*
 * Maps the whole envelope of a transaction list answer: a success flag, a result object wrapping
 * the transactions, and an error of the ClassHourDetailListBean type. Each transaction carries its
 * type, its direction as io, an amount and a timestamp. Nothing is converted at this level; values
 * stay as Jackson reads them.
 */
package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.util.List;

/**
 * The whole answer of /account/transaction/list: the movements of one class-hour account.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ClassHourDetailResultBean {
    private boolean success;
    private ResultBean result;
    private ClassHourDetailListBean.ErrorBean error;

    public boolean isSuccess() {
        return success;
    }

    public ResultBean getResult() {
        return result;
    }

    public ClassHourDetailListBean.ErrorBean getErrorBean() {
        return error;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class ResultBean {
        private List<TransactionsBean> transactions;

        public List<TransactionsBean> getTransactions() {
            return transactions;
        }

        /**
         * type "refund", "course.update" or another; io 1 = hours added, -1 = hours used.
         */
        @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
        public static class TransactionsBean {
            private String type;
            /**
             * io is an int, so a transaction without the key reads as 0, which is neither of the
             * two documented directions.
             */
            private int io;
            /**
             * The amount and the timestamp are kept as the text received. The amount carries no
             * sign; io gives the direction, so hours used show as io -1 with a positive amount.
             */
            private String amount;
            private String timestamp;

            public String getType() {
                return type;
            }

            public int getIo() {
                return io;
            }

            public String getAmount() {
                return amount;
            }

            public String getTimestamp() {
                return timestamp;
            }
        }
    }
}
