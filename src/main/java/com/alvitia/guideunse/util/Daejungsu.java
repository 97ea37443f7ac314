package com.alvitia.guideunse.util;

/**
 * 수(數)로 괘를 짓는다 (토정비결 식): 상괘 1 = n을 8로, 중괘 2 = n을 6으로, 하괘 3 = n을 3으로
 * 나눈 나머지 (나머지가 0이면 나눈 수).
 */
public class Daejungsu {

    private final int number;

    public Daejungsu(String number) {
        this.number = Integer.parseInt(number);
    }

    /** i: 1 상괘(1..8), 2 중괘(1..6), 3 하괘(1..3) */
    public int getDaejungsu(int i) {
        int div;
        switch (i) {
            case 1:
                div = 8;
                break;
            case 2:
                div = 6;
                break;
            default:
                div = 3;
                break;
        }
        int r = number % div;
        return r == 0 ? div : r;
    }
}
