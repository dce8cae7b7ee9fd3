/*
 * Runs dictionary lookups on one background HandlerThread and reports every result as a broadcast
 * intent. onCreate starts the thread and queues a load of the word list. Each start command first
 * queues a cancel marker, then the dictionary, two-letter, three-letter and anagram jobs for the
 * Keyword extra, and the handler runs them one after another. The anagram job splits the word list
 * across a fixed thread pool and checks for a queued cancel marker while it waits, so a new
 * keyword or onDestroy stops a running search. onDestroy queues the cancel marker and a stop
 * message, which shuts the pool down and ends the thread.
 */
package eu.lanlazo.slownikanagramatorliteraki;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import app.dictionary.DictionaryLoader;
import app.dictionary.LetterMatcher;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class AnagramatorService extends Service {

    /**
     * Bound to the HandlerThread's looper, so all messages run in order on that one thread and
     * never on the main thread.
     */
    public Handler handler;

    public AnagramatorService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; results leave it only as broadcasts.
        return null; // not implemented
    }

    @Override
    public void onCreate() {

        HandlerThread thread = new HandlerThread("AnagramatorServiceHandlerThread",
                Process.THREAD_PRIORITY_DEFAULT);
        // The thread must be started before getLooper is called, or getLooper has no looper to
        // return.
        thread.start();

        // get the HandlerThread's Looper and pass it to the Handler constructor
        Looper looper = thread.getLooper();
        handler = new ServiceHandler(this, looper);

        // from now send messages to the handler to start a job
        handler.sendMessage(handler.obtainMessage(ServiceHandler.MSG_INIT));
    }

    @Override
    public void onDestroy() {

        // send requests
        handler.sendMessage(handler.obtainMessage(ServiceHandler.MSG_CANCEL_REQUEST));
        // The cancel marker is queued first, so a search still running can see it and stop before
        // the stop message is handled.
        handler.sendMessage(handler.obtainMessage(ServiceHandler.MSG_STOP));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // read keyword
        String keyword = (intent != null) ? intent.getStringExtra("Keyword") : null;

        // send requests
        handler.sendMessage(handler.obtainMessage(ServiceHandler.MSG_CANCEL_REQUEST));

        if (keyword != null) {
            handler.sendMessage(handler.obtainMessage(ServiceHandler.MSG_DICTIONARY, keyword));
        }
        // The letter lists are requested even for a null keyword, while the dictionary and anagram
        // jobs are skipped in that case.
        handler.sendMessage(handler.obtainMessage(ServiceHandler.MSG_TWO_LETTERS, keyword));
        handler.sendMessage(handler.obtainMessage(ServiceHandler.MSG_THREE_LETTERS, keyword));

        if (keyword != null) {
            handler.sendMessage(handler.obtainMessage(ServiceHandler.MSG_ANAGRAMATOR, keyword));
        }

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @SuppressWarnings("WeakerAccess")
    public class ServiceHandler extends Handler {

        /**
         * The message codes below are the what values; each case in handleMessage runs to
         * completion before the next message is taken.
         */
        public static final int MSG_INIT = 0;
        public static final int MSG_STOP = 1;
        public static final int MSG_DICTIONARY = 2;
        public static final int MSG_TWO_LETTERS = 3;
        public static final int MSG_THREE_LETTERS = 4;
        public static final int MSG_ANAGRAMATOR = 5;
        public static final int MSG_CANCEL_REQUEST = 6;

        /**
         * Shared by all jobs: MSG_INIT fills it, MSG_STOP clears it, and the anagram tasks read it
         * from pool threads.
         */
        public DictionaryLoader dictionary;
        public Context context;
        public ExecutorService executor;
        /**
         * Used both as the pool size and as the step between the indices each search task reads.
         */
        public int threadCount;

        public ServiceHandler(Context context, Looper looper) {
            super(looper);

            this.context = context;

            dictionary = new DictionaryLoader(this.context);

            // initialize executors
            threadCount = Runtime.getRuntime().availableProcessors();
            // One worker per available processor; the same pool serves every anagram search until
            // MSG_STOP shuts it down.
            executor = Executors.newFixedThreadPool(threadCount);
        }

        @Override
        public void handleMessage(Message msg) {

            // variables
            char previousWordFirstLetter;
            String result;

            // main
            switch (msg.what) {
                case MSG_INIT: {

                    // send broadcast information that dictionary is loading (show progress)
                    Intent intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.STARTED");
                    // Loading broadcasts STARTED, then UPDATE with a Progress extra on each
                    // listener callback, then FINISHED.
                    context.sendBroadcast(intent);

                    // slow process
                    dictionary.words = null;
                    dictionary.alphabet = null;
                    dictionary.twoLetterWords = null;
                    dictionary.threeLetterWords = null;
                    dictionary.load(R.raw.slowa, new DictionaryLoader.ProgressListener() {
                        @Override
                        public boolean onProgress(int progress) {
                            // inform about update
                            Intent intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.UPDATE");
                            intent.putExtra("Progress", progress);
                            context.sendBroadcast(intent);
                            // Returns false on every callback.
                            return false;
                        }
                    });

                    // send broadcast information that dictionary is loaded (main activity)
                    intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.loading.FINISHED");
                    context.sendBroadcast(intent);

                    break;
                }

                case MSG_STOP: {

                    // shutdown lets running tasks finish and refuses new ones; the wait is capped
                    // at 10 seconds.
                    executor.shutdown();
                    try {
                        // Wait a while for existing tasks to terminate
                        executor.awaitTermination(10, TimeUnit.SECONDS);
                    } catch (InterruptedException ie) {
                        // (Re-)Cancel if current thread also interrupted
                        executor.shutdownNow();
                    }

                    // invalidate dictionary to give a little help for gc
                    dictionary.words = null;
                    dictionary.alphabet = null;
                    dictionary.twoLetterWords = null;
                    dictionary.threeLetterWords = null;

                    AnagramatorService.this.stopSelf();
                    // MSG_STOP comes only from onDestroy, so the thread's looper ends here.
                    getLooper().quitSafely();
                    break;
                }

                case MSG_DICTIONARY: {

                    String keyword = (String)msg.obj;
                    StringBuilder stringBuilder = new StringBuilder();

                    if (!TextUtils.isEmpty(keyword)) {

                        // binarySearch needs words sorted by this same collator. A miss returns
                        // -(insertion point) - 1, which is turned back into the insertion point:
                        // for example -5 becomes 4, the first word that sorts after the keyword.
                        int index = (dictionary.words == null) ?
                                -1
                                : Arrays.binarySearch(dictionary.words,
                                keyword,
                                dictionary.collator);
                        if (index < 0)
                            index = -(index + 1);

                        // write out a few words
                        int count = 0;
                        try {
                            // Lists up to 32 consecutive words from that position, one per line.
                            // Reading past the end of the array throws, and the catch uses that to
                            // stop early.
                            while (count < 32) {
                                //noinspection ConstantConditions
                                String word = (dictionary.words == null) ? null : dictionary.words[index + count];
                                if (word != null) {
                                    stringBuilder.append(word).append('\n');
                                }
                                ++count;
                            }
                        } catch (Exception ignored) {
                            // we hit the end of words list
                        }
                    }

                    // inform about result
                    Intent intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.DICTIONARY");
                    // An empty or null keyword, or no loaded words, sends an empty Result.
                    intent.putExtra("Result", stringBuilder.toString());
                    context.sendBroadcast(intent);

                    break;
                }

                case MSG_TWO_LETTERS: {

                    StringBuilder stringBuilder = new StringBuilder();

                    // search...
                    String keyword = (String)msg.obj;

                    // 0 means no word has matched yet, so the first matching word sets the current
                    // letter without a line break.
                    previousWordFirstLetter = 0;
                    for (String word : dictionary.twoLetterWords) {

                        // Words that share no letter with the keyword are skipped. The rest are
                        // written with spaces between them and a new line each time the first
                        // letter changes, so "ab", "ad", "be" give "ab ad \nbe ".
                        if (LetterMatcher.hasNoCommonLetters(word, keyword))
                            continue;

                        char wordFirstLetter = word.charAt(0);

                        if (previousWordFirstLetter == 0) {
                            previousWordFirstLetter = wordFirstLetter;
                        }

                        // add break lines when first letter changes (separation)
                        if (wordFirstLetter != previousWordFirstLetter) {
                            previousWordFirstLetter = wordFirstLetter;
                            stringBuilder.append('\n');
                        }
                        stringBuilder.append(word).append(' ');
                    }

                    // inform about result
                    result = stringBuilder.toString();
                    Intent intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.TWO");
                    intent.putExtra("Result", result);
                    context.sendBroadcast(intent);
                    break;
                }

                case MSG_THREE_LETTERS: {

                    StringBuilder stringBuilder = new StringBuilder();

                    // search...
                    String keyword = (String)msg.obj;

                    // Same grouping as in the two-letter case, but over the three-letter list.
                    previousWordFirstLetter = 0;
                    for (String word : dictionary.threeLetterWords) {

                        if (LetterMatcher.hasNoCommonLetters(word, keyword))
                            continue;

                        char wordFirstLetter = word.charAt(0);

                        if (previousWordFirstLetter == 0) {
                            previousWordFirstLetter = wordFirstLetter;
                        }

                        // add break lines when first letter changes (separation)
                        if (wordFirstLetter != previousWordFirstLetter) {
                            previousWordFirstLetter = wordFirstLetter;
                            stringBuilder.append('\n');
                        }
                        stringBuilder.append(word).append(' ');
                    }

                    // inform about result
                    result = stringBuilder.toString();
                    Intent intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.dictionary.THREE");
                    intent.putExtra("Result", result);
                    context.sendBroadcast(intent);
                    break;
                }

                case MSG_ANAGRAMATOR: {

                    String keyword = (String)msg.obj;
                    long combinations = 0;
                    if (keyword != null) {
                        int keywordLength = keyword.length();
                        if (keywordLength > 0) {
                            // factorial of the keyword length
                            long factorial = 1;
                            for (int i = 1; i <= keywordLength; i++) {
                                factorial *= i;
                            }
                            combinations = factorial;
                        }

                        // if we got the joker - everyone letter can match
                        int wildcardCount = LetterMatcher.countWildcards(keyword);
                        // Math.pow returns a double, and the compound *= casts the product back to
                        // long.
                        combinations *= Math.pow(dictionary.alphabet.size(), wildcardCount);
                    }

                    // inform about maximum keywords
                    Intent intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.STARTED");
                    // Sent before any search, even for an empty or null keyword, so receivers
                    // always get STARTED and then FINISHED.
                    intent.putExtra("Threads", threadCount);
                    intent.putExtra("TotalCombinations", combinations);
                    context.sendBroadcast(intent);

                    if (!TextUtils.isEmpty(keyword)) {

                        // search for anagrams...
                        try {

                            // start threads for this job

                            class SearchTask implements Callable {

                                public DictionaryLoader loader;
                                public String keyword;
                                public int startIndex;
                                public int step;
                                /**
                                 * Counts words of the keyword's length checked since the last
                                 * PARTIAL or UPDATE broadcast; each broadcast resets it to 0.
                                 */
                                public int processedCount;

                                // interruption is checked every 1000 scanned words
                                public int interruptCounter = 1000;
                                /**
                                 * Used by the ElapsedTimer: after a match, an UPDATE is sent once
                                 * more than this many milliseconds have passed since the last one.
                                 */
                                public long timeoutMillis = 1000;

                                public final void checkInterrupt() throws InterruptedException {
                                    // Thread.interrupted is checked only once every 1000 calls,
                                    // and it clears the flag, so an interrupt it sees becomes a
                                    // single InterruptedException.
                                    --interruptCounter;
                                    if (interruptCounter <= 0) {
                                        if (Thread.interrupted()) {
                                            throw new InterruptedException();
                                        } else {
                                            interruptCounter = 1000;
                                        }
                                    }
                                }

                                public class ElapsedTimer {

                                    public long timeoutMillis;
                                    public long startMillis;

                                    public ElapsedTimer(long timeoutMillis) {
                                        this.timeoutMillis = timeoutMillis;
                                        startMillis = AppUtils.now();
                                    }

                                    public boolean isExpired() {
                                        // True once more than timeoutMillis have passed since
                                        // construction or the last reset.
                                        return AppUtils.now() - startMillis > timeoutMillis;
                                    }

                                    public void reset() {
                                        startMillis = AppUtils.now();
                                    }
                                }
                                public ElapsedTimer timer;

                                public final void sendPartial(String word) {
                                    // inform about partial result
                                    Intent intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.PARTIAL");
                                    intent.putExtra("Word", word);
                                    // Each broadcast carries only the words checked since the one
                                    // before, so the counts across all broadcasts add up to the
                                    // words checked.
                                    intent.putExtra("ProcessedCount", processedCount);
                                    context.sendBroadcast(intent);
                                    // reset counter
                                    processedCount = 0;
                                }

                                public final void sendUpdate() {
                                    // inform about partial result (update)
                                    Intent intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.UPDATE");
                                    intent.putExtra("ProcessedCount", processedCount);
                                    context.sendBroadcast(intent);
                                    // reset counter
                                    processedCount = 0;
                                    // reset timer
                                    timer.reset();
                                }

                                public SearchTask(DictionaryLoader loader, String keyword, int startIndex, int step)
                                {
                                    this.loader = loader;
                                    this.keyword = keyword;
                                    this.startIndex = startIndex;
                                    this.step = step;
                                }

                                @Override
                                public Object call() {

                                    processedCount = 0;
                                    interruptCounter = 1000;
                                    try {

                                        int keywordLength = keyword.length();
                                        int wordsCount = loader.words.length;

                                        timer = new ElapsedTimer(timeoutMillis);

                                        // next
                                        int i = startIndex;
                                        while (i < wordsCount) {
                                            String word = loader.getWord(i);
                                            if (word != null) {
                                                if (word.length() == keywordLength) {

                                                    // Only words with the keyword's length are counted
                                                    // and tested.
                                                    ++processedCount;

                                                    if (LetterMatcher.canSpell(word, keyword)) {

                                                        // inform about partial result
                                                        sendPartial(word);

                                                        // check if time for goal update
                                                        if (timer.isExpired()) {
                                                            sendUpdate();
                                                        }
                                                    }

                                                    // inform about update every 10000 words
                                                    if (processedCount > 10000) {
                                                        sendUpdate();
                                                    }
                                                }
                                            }
                                            // check if not interrupted
                                            checkInterrupt();
                                            i += step;
                                        }
                                        // report the words processed since the last broadcast
                                        sendUpdate();

                                    } catch (InterruptedException ie) {
                                        // inform job was cancelled
                                        throw new CancellationException();
                                    } catch (IllegalArgumentException iae) {
                                        // intentionally empty
                                    }

                                    return 0;
                                }
                            }

                            // prepare tasks
                            List<SearchTask> tasks = new ArrayList<>();
                            // One task per pool thread, with task i starting at index i, so the
                            // pool can run all of them at once.
                            for (int i = 0; i < threadCount; i++) {
                                tasks.add(new SearchTask(dictionary, keyword, i, threadCount));
                            }
                            // submit tasks
                            List<Future> futures = new ArrayList<>();
                            for (SearchTask task : tasks) {
                                futures.add(executor.submit(task));
                            }

                            // additional wait for:
                            //  - finishing all threads
                            //  - cancel request
                            boolean isNotDone = true;
                            // The handler thread checks every 100 ms. An interrupt or a queued
                            // cancel marker cancels every future with interruption, and the loop
                            // ends once all futures report done, which a cancelled future does at
                            // once.
                            while (isNotDone) {
                                boolean isInterrupted = false;
                                try {
                                    Thread.sleep(100);
                                } catch(InterruptedException e) {
                                    isInterrupted = true;
                                }
                                if (hasMessages(MSG_CANCEL_REQUEST)) {
                                    isInterrupted = true;
                                }
                                if (isInterrupted) {
                                    // interrupt all
                                    for (Future task : futures) {
                                        task.cancel(true);
                                    }
                                }
                                // check for is done
                                isNotDone = false;
                                for (Future task : futures) {
                                    if (!task.isDone()) {
                                        isNotDone = true;
                                        break;
                                    }
                                }
                            }

                        } catch (IllegalArgumentException iae) {
                            // intentionally empty
                        } catch (Exception e) {
                            // Other failures are printed, and the FINISHED broadcast still
                            // follows.
                            e.printStackTrace();
                        }
                    }

                    // inform about finish
                    intent = new Intent("eu.lanlazo.slownikanagramatorliteraki.action.anagramator.FINISHED");
                    // FINISHED is sent after every anagram request, whether the search completed,
                    // was cancelled or was skipped.
                    context.sendBroadcast(intent);
                    break;
                }
            }
        }
    }
}
