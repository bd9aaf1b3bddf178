/*
 * Decides whether a value counts as empty: null, text that is blank after trim, an empty Optional,
 * or a collection, array or map in which nothing is filled. The container checks call isFilled,
 * the negation of isEmpty, on each element, so nested containers are judged by recursion; for
 * example List.of(" ", List.of()) is empty. Any other type counts as filled.
 */
package de.elrovan.core;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

/**
 * Collection of static helper functions.
 */
public final class Check {
	// Utility Classes solten keinen konstuktor definieren
	private Check() { }

	public static boolean isEmpty(final Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof String) {
			return ((String) value).trim().isEmpty();
		}
		else if (value instanceof Optional) {
			// Only presence is checked, so Optional.of("") counts as filled.
			return ((Optional<?>) value).isEmpty();
		}
		else if (value instanceof Collection<?>) {
			return isCollectionEmpty((Collection<?>) value);
		}
		else if (value instanceof Map<?, ?>) {
			return isMapEmpty((Map<?, ?>) value);
		}
		else if (value instanceof Object[]) {
			// Matches reference-type arrays such as String[], but not primitive arrays such as
			// int[], which fall through to false.
			return isArrayEmpty((Object[]) value);
		}
		return false;
	}

	private static boolean isMapEmpty(final Map<?, ?> map) {
		if (map.isEmpty()) {
			return true;
		}
		else { // check if contains non blank keys
			// Only keys are tested, so a map whose single key is " " counts as empty whatever its
			// value is.
			for (final Object entry : map.keySet()) {
				if (isFilled(entry)) {
					return false;
				}
			}
			return true;
		}
	}

	private static boolean isArrayEmpty(final Object[] values) {
		if (values.length == 0) {
			return true;
		}
		else { // check if contains non blank elements
			for (final Object value : values) {
				if (isFilled(value)) {
					return false;
				}
			}

			return true;
		}
	}

	private static boolean isCollectionEmpty(final Collection<?> values) {
		if (values.isEmpty()) {
			return true;
		}
		else { // check if contains non blank elements
			for (final Object value : values) {
				if (isFilled(value)) {
					return false;
				}
			}
			return true;
		}
	}

	public static boolean isFilled(final Object value) {
		return !isEmpty(value);
	}
}
