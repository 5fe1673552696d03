package com.bradatro.htzhcw.even;

/** EventBus signal without data. */
public class SwitchMeInfo {
}
