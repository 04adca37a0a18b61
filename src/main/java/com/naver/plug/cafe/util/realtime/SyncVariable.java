/*
 * Binds a shared typed variable, named by a key, on a connected client and relays its events to
 * subclass callbacks on the main thread. attach decides from the owner type whether the variable
 * may be created and which access rules apply. OK_ATTACH signals readiness without a value, and
 * remote changes pass the new value to onValueUpdated with a first-batch flag. setValue and
 * getValue do nothing, or return null, until attach has stored a variable, and they log any
 * library exception.
 */
package com.naver.plug.cafe.util.realtime;

import android.os.Handler;
import android.os.Looper;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.DataTypeOptions;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoVariable;
import com.naver.kaleido.OnRemote;
import com.naver.kaleido.OnState;
import com.naver.kaleido.PublicPermission;
import com.naver.plug.cafe.util.Logger;

public abstract class SyncVariable<T> implements DataHandler<KaleidoVariable<T>> {
  private static final Logger log = Logger.getLogger(SyncVariable.class.getSimpleName());
  /**
   * A single main-looper handler is shared by all variables, so subclass callbacks run on the UI
   * thread.
   */
  private static Handler handler = new Handler(Looper.getMainLooper());

  private boolean hasReceivedRemote;
  private final KaleidoClient client;
  private final String key;
  private final Class<T> valueType;
  private KaleidoVariable<T> variable;

  private static final int MAX_PULL_OPERATION_SIZE = 100;

  public SyncVariable(KaleidoClient client, String key, Class<T> valueType) {
    this.client = client;
    this.key = key;
    this.valueType = valueType;
  }

  public void attach() {
    try {
      // MASTER and NORMAL owners may create the variable and give everyone read-write. ANONYMOUS
      // owners only attach to an existing one, with everyone read-only and logged-in users
      // read-write. Any other owner type leaves variable unchanged.
      switch (client.getAuthentication().getOwnerType()) {
        case MASTER:
        case NORMAL: {
          DataTypeOptions options = new DataTypeOptions.Builder()
              .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE))
              .setMaxPullOperationSize(MAX_PULL_OPERATION_SIZE)
              .build();
          variable = KaleidoVariable.attachOrCreate(client, key, options, valueType, this);
        }
        break;
        case ANONYMOUS: {
          DataTypeOptions options = new DataTypeOptions.Builder()
              .setAcl(KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE))
              .setMaxPullOperationSize(MAX_PULL_OPERATION_SIZE)
              .build();
          variable = KaleidoVariable.attach(client, key, options, valueType, this);
        }
        break;
      }
    } catch (final Exception e) {
      log.error(e);
    }
  }

  public void detach() {
    try {
      // Unlike the accessors, this has no null check; a variable that is still null throws, and
      // the exception is caught and logged.
      variable.detach();
    } catch (final Exception e) {
      log.error(e);
    }
  }

  @Override
  public void onStateChanged(final OnState<KaleidoVariable<T>> state) {
    switch (state.getCode()) {
      case OK_ATTACH: {
        handler.post(new Runnable() {
          @Override
          public void run() {
            // No value is passed here; a subclass can read it through getValue, since variable is
            // set by then.
            onValueReady();
          }
        });
      }
      break;
      case ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION: {
        // A corruption report runs attach again, replacing variable with a fresh attachment.
        attach();
      }
      break;
      default:
        break;
    }
  }

  @Override
  public void onRemoteOperations(final OnRemote<KaleidoVariable<T>> remote) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        try {
          // isInit is true only for the first remote batch this instance handles. The flag is set
          // after the callback even if it throws, and it is never reset.
          onValueUpdated(remote.getData().get(), !hasReceivedRemote);
        } catch (final Exception e) {
          log.error(e);
        }
        hasReceivedRemote = true;
      }
    });
  }

  public abstract void onValueReady();

  public abstract void onValueUpdated(T value, boolean isInit);

  /**
   * attach 되기 전에는 아무것도 하지 않는다.
   */
  public void setValue(T value) {
    if (variable == null) {
      return;
    }
    try {
      variable.set(value);
    } catch (final Exception e) {
      log.error(e);
    }
  }

  /**
   * attach 되기 전에는 null을 반환한다.
   */
  public T getValue() {
    if (variable == null) {
      return null;
    }
    // Stays null when get throws, so null means either no value yet or a failed read.
    T value = null;
    try {
      value = variable.get();
    } catch (final Exception e) {
      log.error(e);
    }
    return value;
  }
}
