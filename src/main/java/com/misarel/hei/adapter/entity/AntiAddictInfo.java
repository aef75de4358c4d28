package com.misarel.hei.adapter.entity;

/**
 * Channel anti-addiction notice handed to onLimitNotify. The first commit reads none of its
 * members.
 */
public class AntiAddictInfo {
}
