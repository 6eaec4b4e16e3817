package com.dorlevel.tx.applib.model;

/** The app's IM data (contacts and settings) that HXSDKHelper creates at start. */
public abstract class HXSDKModel {
}
