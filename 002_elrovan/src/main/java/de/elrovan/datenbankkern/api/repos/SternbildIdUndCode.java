/*
 * Final value holder that pairs a constellation id with its code, as returned by
 * ISternbilderRepository.findAll; both fields are set once in the constructor.
 */
package de.elrovan.datenbankkern.api.repos;

/**
 * ID und lateinisches Kürzel eines Sternbildes.
 */
public final class SternbildIdUndCode {

	private final Integer id;
	private final String sternbildCode;

	public SternbildIdUndCode(final Integer id, final String sternbildCode) {
		this.id = id;
		this.sternbildCode = sternbildCode;
	}

	public Integer getId() {
		return id;
	}

	public String getSternbildCode() {
		return sternbildCode;
	}

}
