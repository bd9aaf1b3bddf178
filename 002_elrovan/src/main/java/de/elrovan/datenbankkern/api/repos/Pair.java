/*
 * Record with two components, where of and the two getters are simple aliases for the constructor
 * and the record accessors.
 */
package de.elrovan.datenbankkern.api.repos;

/**
 * Unveränderliches Wertepaar.
 */
public record Pair<L, R>(L left, R right) {

	public static <L, R> Pair<L, R> of(final L left, final R right) {
		return new Pair<>(left, right);
	}

	public L getLeft() {
		return left;
	}

	public R getRight() {
		return right;
	}

}
