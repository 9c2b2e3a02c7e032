package com.sl.slfaq.base;

public class SLBankCardValid {

    /**
     * True when the last digit of the card number is its Luhn check digit.
     */
    public static boolean checkBankCard(String cardId) {
        if (cardId == null || !cardId.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        for (int i = cardId.length() - 1, pos = 0; i >= 0; i--, pos++) {
            int d = cardId.charAt(i) - '0';
            if (pos % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
