/*
 * Register reply with the status-only shape of LoginByPasswordData, inherited unchanged.
 */
package com.melromex.task.ychy.bean;

public class RegisterData extends LoginByPasswordData {
}
