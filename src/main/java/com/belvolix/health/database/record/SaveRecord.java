/*
 * Merges server survey records into the local LitePal table on one shared background thread. Each
 * save call wraps the records in a SaveRecordRunnable and queues it on a single-thread executor,
 * so merges run one at a time in submission order. A run first deletes records marked recycled 2,
 * then loads local rows with matching onlyIds. It writes only records that are new or whose
 * content differs. An optional CountDownLatch lets a caller wait for the run and then read
 * isSuccess.
 */
package com.belvolix.health.database.record;

import com.belvolix.health.database.MyStringJoiner;
import com.belvolix.health.database.pojo.SurveyRecord;
import com.belvolix.health.database.util.OnlyIdUntil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;

public class SaveRecord {

	/**
	 * One thread means each merge's read-then-write finishes before the next one starts reading.
	 */
	private final static ExecutorService singlePool = Executors.newSingleThreadExecutor();

	public static SaveRecordRunnable save(List<SurveyRecord> records){
		return save(records, null);
	}

	/**
	 * Returns at once with the queued runnable; its isSuccess reads false until run has finished.
	 */
	public static SaveRecordRunnable save(List<SurveyRecord> records, CountDownLatch countDownLatch){
		SaveRecordRunnable saveRunnable = new SaveRecordRunnable(records, countDownLatch);
		singlePool.execute(saveRunnable);
		return saveRunnable;
	}

	public static SaveRecordRunnable save(SurveyRecord record){
		return save(record, null);
	}

	public static SaveRecordRunnable save(SurveyRecord record, CountDownLatch countDownLatch){
		return save(Collections.singletonList(record), countDownLatch);
	}

	@SuppressWarnings("unused")
	public static class SaveRecordRunnable implements Runnable{

		private final List<SurveyRecord> records;

		private final CountDownLatch countDownLatch;

		/**
		 * Set only from LitePal.saveAll's result, so it stays false if run throws before reaching
		 * that call.
		 */
		private boolean success = false;

		private static final String TAG = "RecordSaveRunnable";
		private static final String CONDITION_START = "onlyId IN ";
		/**
		 * Chunk size for the IN query, keeping each query within SQLite's traditional limit of 999
		 * bound parameters.
		 */
		private static final int MAX_QUERY_ARGS = 999;

		public SaveRecordRunnable(List<SurveyRecord> records, CountDownLatch countDownLatch) {
			// Works on its own copy so handleDeleteCompletely can remove entries without touching
			// the caller's list; a null list is treated as empty.
			this.records = new ArrayList<>();
			this.countDownLatch = countDownLatch;
			if (records != null)
				this.records.addAll(records);
		}

		public boolean isSuccess() {
			return success;
		}

		@Override
		public void run(){
			try {
			// Runs first so that fully deleted records are neither looked up nor saved again.
			handleDeleteCompletely();

			//收集server记录的OnlyId
			List<String> onlyIds = new ArrayList<>();

			for (SurveyRecord record: records){
				onlyIds.add(record.getOnlyId());
			}

			// Comes back sorted by onlyId, which binarySearch below depends on.
			List<SurveyRecord> localRecords = findRecordDetail(onlyIds);

			List<SurveyRecord> list = new ArrayList<>();
			//循环找出[localRecord serverRecord] 集合
			for (SurveyRecord serverRecord : records){
				//二分法查找
				SurveyRecord localRecord = binarySearch(localRecords, serverRecord.getOnlyId());

				boolean exist = localRecord != null;

				// Only content is compared, so a record whose other fields changed but whose
				// content matches is not rewritten.
				boolean isDiff = exist && !serverRecord.getContent().equals(localRecord.getContent());

				//有差异，修改本地记录
				if (isDiff) {
					// The existing local object is overwritten in place, so saving it updates that
					// row rather than inserting a second one.
					localRecord.setOnlyId(OnlyIdUntil.getOnlyId(serverRecord));
					localRecord.setDbid(serverRecord.getDbid());
					localRecord.setDevdbid(serverRecord.getDevdbid());
					localRecord.setSurveytime(serverRecord.getSurveytime());
					localRecord.setGuid(serverRecord.getGuid());
					localRecord.setSurveymemberid(serverRecord.getSurveymemberid());
					localRecord.setSubdevid(serverRecord.getSubdevid());
					localRecord.setSubdevuserid(serverRecord.getSubdevuserid());
					localRecord.setSavetype(serverRecord.getSavetype());
					localRecord.setSurveyMsgType(serverRecord.getSurveyMsgType());
					localRecord.setRecycled(serverRecord.getRecycled());
					localRecord.setStart(serverRecord.isStart());
					localRecord.setEnd(serverRecord.isEnd());
					localRecord.setContent(serverRecord.getContent());
				}
				//本地不存在则添加，有差异则保存修改后的本地记录
				if (exist){
					// Existing rows with identical content are skipped, so only new and changed
					// records are saved.
					if (isDiff) list.add(localRecord);
				} else {
					list.add(serverRecord);
				}
			}

			success = LitePal.saveAll(list);

			} finally {
				// Counted down after saveAll returns, or once the save has failed.
				if (countDownLatch != null) countDownLatch.countDown();
			}
		}

		/**
		 * Queries in chunks of MAX_QUERY_ARGS; for example, 2000 ids become three queries of 999,
		 * 999 and 2. Slot 0 of each condition array is held for the clause and filled after the
		 * loop.
		 */
		private List<SurveyRecord> findRecordDetail(List<String> onlyIds) {
			List<SurveyRecord> result = new ArrayList<>();

			for (int start = 0; start < onlyIds.size(); start += MAX_QUERY_ARGS) {
				List<String> batch = onlyIds.subList(start, Math.min(start + MAX_QUERY_ARGS, onlyIds.size()));
				//构造where条件
				MyStringJoiner conditionJoiner = new MyStringJoiner(",", "(", ")");
				String[] conditions = new String[batch.size() + 1];
				for (int i = 0; i < batch.size(); i++) {
					conditionJoiner.add("?");
					conditions[i + 1] = batch.get(i);
				}
				conditions[0] = CONDITION_START + conditionJoiner.toString();
				result.addAll(LitePal.where(conditions)
						.find(SurveyRecord.class));
			}

			Collections.sort(result, (s1, s2) -> s1.getOnlyId().compareTo(s2.getOnlyId()));
			return result;
		}

		/**
		 * Binary search on onlyId over a list sorted ascending, returning the match or null. For
		 * keys [a,c,e] and key d: mid 1 holds c, which is less, so low becomes 2. Then mid 2 holds
		 * e, which is greater, so high becomes 1, the loop ends and null is returned.
		 */
		private SurveyRecord binarySearch(List<SurveyRecord> data, String key) {

			int low = 0;
			int high = data.size() - 1;

			int mIndex = -1;

			while (low <= high){
				int mid = (low + high) / 2;

				String currentKey = data.get(mid).getOnlyId();

				if (Objects.equals(currentKey, key)){
					mIndex =  mid;
					break;
				}

				if (currentKey.compareTo(key) > 0) high = mid - 1;

				if (currentKey.compareTo(key) < 0) low = mid + 1;
			}

			return mIndex != -1 ? data.get(mIndex) : null;
		}


		/**
		 * Walks backward so remove(i) cannot shift entries that have not been visited yet. Each
		 * record with recycled 2 is deleted locally by a freshly computed onlyId and dropped from
		 * the save list.
		 */
		private void handleDeleteCompletely() {
			for (int i = records.size() -1; i >= 0; i--) {
				//如果是彻底删除，则从server记录中移除
				if (records.get(i).getRecycled() == 2){
					LocalRecord.delRecord(OnlyIdUntil.getOnlyId(records.get(i)));
					records.remove(i);
				}
			}
		}

	}
}
