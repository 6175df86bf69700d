/*
 * Generic pair with public final fields; of lets the type arguments be inferred, e.g. Tuple2.of(1,
 * "a") is a Tuple2<Integer, String>.
 */
package jp.co.prineza.myschedule.dto;

/**
 * 2つの値の組
 */
public class Tuple2<A, B> {
    public final A first;
    public final B second;

    public Tuple2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Tuple2<A, B> of(A first, B second) {
        return new Tuple2<A, B>(first, second);
    }
}
