// Stand-in for the Baidu OCR SDK (not served by any registry): only the members this app calls.
package com.baidu.ocr.sdk.model;

/** What was read from a bank card. */
public class BankCardResult {
    private final String bankCardNumber;
    private final String bankName;

    public BankCardResult(String bankCardNumber, String bankName) {
        this.bankCardNumber = bankCardNumber;
        this.bankName = bankName;
    }

    public String getBankCardNumber() {
        return bankCardNumber;
    }

    public String getBankName() {
        return bankName;
    }

    @Override
    public String toString() {
        return "BankCardResult{bankCardNumber=" + bankCardNumber + ", bankName=" + bankName + "}";
    }
}
