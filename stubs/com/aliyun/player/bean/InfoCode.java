// Stand-in for the Aliyun player SDK's InfoCode: what a player info tells.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition
}
