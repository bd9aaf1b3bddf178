package de.elrovan.datenbank;

import de.elrovan.datenbank.spi.IPlatteDialogProvider;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Für den Test beim ServiceLoader angemeldetes Lichtkurvenmodul, das nur seine Aufrufe zählt.
 */
public final class ZaehlenderPlatteDialogProvider implements IPlatteDialogProvider {

	static final AtomicInteger AUFRUFE = new AtomicInteger();

	@Override
	public void showPlatteDialog() {
		AUFRUFE.incrementAndGet();
	}
}
