/*
 * Abstract base that listener classes extend to receive status callbacks through the binder stub.
 */
package com.meizu.router.lib.download;

public abstract class DownloadListenerBase extends DownloadListener.DownloadListenerStub {

}
