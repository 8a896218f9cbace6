// Stand-in for the Getui push SDK's command result; no commands are sent here, the app only names it.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
