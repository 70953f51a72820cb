/*
 * Orders SQLDelight AfterVersion callbacks by their afterVersion value, ascending, through
 * Kotlin's compareValues; arguments of any other type throw ClassCastException.
 */
package bike.donkey.lockkit;

import app.cash.sqldelight.db.AfterVersion;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class AfterVersionComparator<T> implements Comparator {
  @Override
  public int compare(Object a, Object b) {
    return ComparisonsKt.compareValues(((AfterVersion)a).getAfterVersion(), ((AfterVersion)b).getAfterVersion());
  }
}
