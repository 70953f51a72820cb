package bike.donkey.lockkit;

import com.polidea.rxandroidble2.exceptions.BleCharacteristicNotFoundException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import kotlin.jvm.functions.Function1;

  public final class CharacteristicNotFoundHandler implements Function1 {
      final LockBleDevice  handler;

      public CharacteristicNotFoundHandler(LockBleDevice  handler) {
          this.handler = handler;
      }

      @Override
      public Object invoke(Object p1) {
          return invoke((Throwable)p1);
      }

      public ObservableSource invoke(Throwable error) {
          Observable result;
          if (error instanceof BleCharacteristicNotFoundException) {
              Throwable e = error;
              handler.disconnect(e.getMessage());
              result = Observable.empty();
              return result;
          } else {
              result = Observable.error(error);
              return (ObservableSource)result;
          }
      }
  }
