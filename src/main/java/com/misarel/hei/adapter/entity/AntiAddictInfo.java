package com.misarel.hei.adapter.entity;

/**
 * Channel anti-addiction notice handed to onLimitNotify, sent to the game as JSON. It has no
 * members of its own.
 */
public class AntiAddictInfo {
}
