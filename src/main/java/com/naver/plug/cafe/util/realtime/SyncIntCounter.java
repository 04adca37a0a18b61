/*
 * Binds a shared integer counter, named by a key, on a connected client and relays its events to
 * subclass callbacks on the main thread. attach chooses the access rules and whether the counter
 * may be created from the client's owner type. The OK_ATTACH state then delivers the current value
 * through onValueReady, and remote changes arrive through onValueUpdated with a flag marking the
 * first one. Reads and writes catch every exception and return 0, which includes use before attach
 * while counter is still null.
 */
package com.naver.plug.cafe.util.realtime;

import android.os.Handler;
import android.os.Looper;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.DataTypeOptions;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoIntCnt;
import com.naver.kaleido.OnRemote;
import com.naver.kaleido.OnState;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.cafe.util.Logger;

public abstract class SyncIntCounter implements DataHandler<KaleidoIntCnt> {

  private static final Logger log = Logger.getLogger(SyncIntCounter.class.getSimpleName());
  /**
   * A single main-looper handler is shared by all counters, so every subclass callback runs on the
   * UI thread.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());

  /**
   * False until the first remote batch has been delivered; it is read and written only inside
   * runnables on the main thread.
   */
  private boolean hasReceivedRemote;
  private final KaleidoClient client;
  private final String counterKey;
  private KaleidoIntCnt counter;

  private static final int MAX_PULL_OPERATION_SIZE = 10;

  public SyncIntCounter(KaleidoClient client, String key) {
    this.client = client;
    this.counterKey = key;
  }

  public void attach() {
    try {
      // MASTER and NORMAL owners may create the counter and give everyone read-write. ANONYMOUS
      // owners only attach to an existing counter, with everyone read-only and logged-in users
      // read-write. Any other owner type leaves counter unchanged.
      switch (client.getAuthentication().getOwnerType()) {
        case MASTER:
        case NORMAL: {
          DataTypeOptions options = new DataTypeOptions.Builder()
              .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE))
              .setMaxPullOperationSize(MAX_PULL_OPERATION_SIZE)
              .build();
          counter = KaleidoIntCnt.attachOrCreate(client, counterKey, options, this);
        }
        break;
        case ANONYMOUS: {
          DataTypeOptions options = new DataTypeOptions.Builder()
              .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE))
              .setMaxPullOperationSize(MAX_PULL_OPERATION_SIZE)
              .build();
          counter = KaleidoIntCnt.attach(client, counterKey, options, this);
        }
        break;
      }
    } catch (final Exception e) {
      log.error(e);
    }
  }

  public void detach() {
    try {
      counter.detach();
    } catch (final Exception e) {
      log.error(e);
    }
  }

  @Override
  public void onStateChanged(final OnState<KaleidoIntCnt> state) {
    switch (state.getCode()) {
      case OK_ATTACH: {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // The value is read when the runnable runs on the main thread, not when the state
            // arrives.
            final int value = state.getData().get();
            onValueReady(value);
          }
        });
      }
      break;
      case ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION: {
        // A corruption report runs attach again, which replaces counter with a fresh attachment.
        attach();
      }
      break;
      default:
        break;
    }
  }

  @Override
  public void onRemoteOperations(final OnRemote<KaleidoIntCnt> remote) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          // isInit is true only for the first batch this instance handles: batches one and two
          // give true and then false. The flag is set even if the callback throws, and detach or
          // attach never resets it.
          onValueUpdated(remote.getData().get(), !hasReceivedRemote);
        } catch (final Exception e) {
          log.error(e);
        }
        hasReceivedRemote = true;
      }
    });
  }

  public abstract void onValueReady(int value);

  public abstract void onValueUpdated(int value, boolean isInit);

  public int getValue() {
    // A failure returns 0, which a caller cannot tell from a real zero.
    int value = 0;
    try {
      value = counter.get();
    } catch (final Exception e) {
      log.error(e);
    }
    return value;
  }

  public int increment() {
    return incrementBy(1);
  }

  public int incrementBy(int value) {
    int incremented = 0;
    try {
      incremented = counter.inc(value);
    } catch (final Exception e) {
      log.error(e);
    }
    return incremented;
  }

  public int decrement() {
    int decremented = 0;
    try {
      decremented = counter.dec();
    } catch (final Exception e) {
      log.error(e);
    }
    return decremented;
  }
}
