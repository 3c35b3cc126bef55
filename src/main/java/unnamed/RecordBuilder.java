/*
 * Fluent builder: each single-letter setter stores one field and returns this (b limit, c
 * priority, d tag, e timestamp, f size), and a() passes all five, unset ones as null, plus a
 * trailing null to AgeSignalsResultData.
 */
package unnamed;

import java.util.Date;

public final class RecordBuilder extends h2.a {
    public Integer size;
    public Integer limit;
    public Integer priority;
    public Date timestamp;
    public String tag;

    @Override
    public final h2 a() {
        return new AgeSignalsResultData(size, limit, priority, timestamp, tag, null);
    }

    @Override
    public final h2.a b(Integer x) {
        this.limit = x;
        return this;
    }

    @Override
    public final h2.a c(Integer x) {
        this.priority = x;
        return this;
    }

    @Override
    public final h2.a d(String x) {
        this.tag = x;
        return this;
    }

    @Override
    public final h2.a e(Date y) {
        this.timestamp = y;
        return this;
    }

    @Override
    public final h2.a f(Integer a) {
        this.size = a;
        return this;
    }
}
