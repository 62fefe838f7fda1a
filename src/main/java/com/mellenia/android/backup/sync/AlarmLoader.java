/*
 * Merges the server's alarm list, fetched page by page, with local alarm rows in ascending id
 * order. start requests the alarm count, and onItemsParsed parses a page, loads local rows up to
 * that page's last id and calls advance. advance compares the head of the server list with the
 * current local row. It then skips the local row, fetches a server item's detail, requests the
 * next page or finishes. onPairParsed saves each fetched detail and resumes advance.
 */
package com.mellenia.android.backup.sync;

import android.content.Context;

import com.mellenia.android.backup.bean.AlarmBean;
import com.mellenia.android.backup.bean.IBackupBean;
import com.mellenia.android.backup.provider.AlarmBackupHandler;
import com.mellenia.android.cloud.api.AlarmApi;
import com.mellenia.android.cache.CloudCountStore;
import com.mellenia.android.backup.parse.AlarmParser;

public class AlarmLoader extends HttpPagedLoader {

    public AlarmLoader(Context context, CursorBackupLoader.CompletionCallback callback,
                       String idColumn) {
        super(context, callback, new AlarmBackupHandler(), idColumn);
    }

    @Override
    public void start(ProgressReporter.ProgressListener progress, int startValue, int endValue, int min,
                      int max) {
        super.start(progress, startValue, endValue, min, max);
        requestList();
    }

    /**
     * 获取id字段关联到cur中的列名
     */
    public String getIdColumn() {
        return "_id";
    }

    /**
     * 联网请求闹钟总数
     */
    public void requestList() {
        AlarmApi.getAlarmCount(newCountHandler());
    }

    /**
     * 联网请求闹钟列表的第pageNumber页的内容
     */
    @Override
    public void requestPage(int pageNumber) {
        AlarmApi.getAlarmBackupList(newListHandler(), pageNumber);
    }

    /**
     * 联网请求单条闹钟的详细内容
     */
    public void sendUpdate(IBackupBean local, IBackupBean server) {
        AlarmApi.getAlarmDetail(newPairHandler(local, server), server.getId());
    }

    @Override
    public void onCountUpdated(int count) {
        // Stores the server total in the count cache under the "alarm" key.
        CloudCountStore.setCount("alarm", count);
    }

    /**
     * 处理服务器端返回的json字串
     *
     * @param result 联网请求返回的json字串
     */
    @Override
    public void onItemsParsed(String result) {
        beans = AlarmParser.parseAlarms(result, pageNumber);
        long minKey = this.lastTimestamp;
        // maxKey is the last parsed bean's id, or -1 for an empty page, so a page ending at id 40
        // loads local rows between lastTimestamp and 40.
        long maxKey = beans != null && beans.size() > 0 ? beans.get(beans.size() - 1).getId() : -1;
        loadByTimeRange(getIdColumn(), minKey, maxKey);
        advance();
    }

    @Override
    public void onPairParsed(IBackupBean local, IBackupBean server, String result) {
        AlarmBean item = AlarmParser.parseAlarm(result);
        store.saveBean(context, item);
        // Removes the handled server bean by object, so the next advance compares the following
        // server item.
        beans.remove(server);
        advance();
    }

    public void advance() {
        // For server id 5 against local id 3, the local row is skipped. Against local id 7, server
        // item 5 is fetched as new. Equal ids fetch details only when the beans differ.
        AlarmBean serverItem = (AlarmBean) getBean(beans, 0);
        AlarmBean nativeItem = (AlarmBean) currentBean();
        boolean flag = false;
        if (serverItem == null) { // 服务器端数据加载完毕
            if (pageNumber.getCurrentPage() >= pageNumber.getTotalPage()) { // 最后一个分页
                finish(true); // 接收结束
                flag = false;
            } else { // 请求下一页
                requestPage(pageNumber.getCurrentPage() + 1);
                flag = false;
            }
        } else {
            if (nativeItem == null) {
                sendUpdate(nativeItem, serverItem);
                visibleCount++;
                flag = false;
            } else {
                if (nativeItem.getId() < serverItem.getId()) { // 本地数据跳过
                    moveNext();
                    flag = true;
                } else if (nativeItem.getId() > serverItem.getId()) { // 服务器端添加数据
                    sendUpdate(null, serverItem);
                    visibleCount++;
                    flag = false;
                } else if (nativeItem.getId() == serverItem.getId()) {
                    visibleCount++;
                    if (serverItem.equals(nativeItem) == false) { // 发现不一致
                        sendUpdate(nativeItem, serverItem);
                        flag = false;
                    } else {
                        beans.remove(0);
                        moveNext();
                        flag = true;
                    }
                }
            }
        }
        if (serverItem != null) {
            progress.reportProgress(idColumn, serverItem.getBTitle(), visibleCount, totalCount);
        }
        // flag is set only when no request was sent, so advance repeats at once; otherwise the
        // response callback resumes it.
        if (flag) {
            advance();
        }
    }
}
