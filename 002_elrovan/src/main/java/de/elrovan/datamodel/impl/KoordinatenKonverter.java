/*
 * Turns the stored right ascension and declination into text, either as one decimal number or
 * split into hours or degrees, minutes and seconds. setRa and setDecl must be called before the
 * matching toRaString or toDeclString, because berechneStundenMinutenSekunden reads the stored
 * coordinate directly and fails on null. toStringCoordinate first reduces the stored coordinate to
 * one signed decimal. It then either formats that number whole or splits its magnitude into fields
 * for getRa or getDecl. Number formatting and unit words come from the language container passed
 * to the constructor.
 */
package de.elrovan.datamodel.impl;

import de.elrovan.datamodel.api.IKoordinate;
import de.elrovan.datamodel.api.IKoordinatenKonverter;
import de.elrovan.datamodel.api.ISimpleSprachcontainer;
import de.elrovan.datamodel.api.KoordinatenFormat;
import de.elrovan.datamodel.api.KoordinatenFormatI18n;

public final class KoordinatenKonverter implements IKoordinatenKonverter{

	private final ISimpleSprachcontainer i18n;
	/**
	 * Null until setRa is called; each call replaces the previous coordinate.
	 */
	private IKoordinate koordinateRa;
	private IKoordinate koordinateDecl;
	
	/**
	 * Konstruktor.
	 * @param i18n
	 */
	public KoordinatenKonverter(final ISimpleSprachcontainer i18n){
		this.i18n = i18n;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setDecl(Double value) {
		// Unboxing makes a null argument throw a NullPointerException.
		this.koordinateDecl = new Koordinate(value.doubleValue());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setRa(Double value) {
		this.koordinateRa = new Koordinate(value.doubleValue());
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public double berechneStundenMinutenSekunden(IKoordinate koordinate) {
		// The sign comes from the hours (with zero hours from the minutes), and the other fields are
		// added to its magnitude. Example: -5h 30m 36s gives -(5 + 0.5 + 0.01) = -5.51, and
		// 0h -30m 36s gives -0.5 - 0.01 = -0.51.
		if(koordinate.getStunden()>=0) {
			return koordinate.getStunden()+koordinate.getMinuten()/(double)60+(koordinate.getStunden()==0 && koordinate.getMinuten()<0 ? -koordinate.getSekunden() : koordinate.getSekunden())/(double)3600;
		} else {
			return (koordinate.getStunden()*-1+koordinate.getMinuten()/(double)60+koordinate.getSekunden()/(double)3600)*-1;
		}
	}

	/**
	 * Delegates to toStringCoordinate; the shared branch logic lives there.
	 */
	@Override
	public String toRaString( final KoordinatenFormat format, final KoordinatenFormatI18n i18n) {
		return toStringCoordinate(RaOrDecl.RA, format, i18n);
	}

	@Override
	public String toDeclString( final KoordinatenFormat format, final KoordinatenFormatI18n i18n) {
		return toStringCoordinate(RaOrDecl.DECL, format, i18n);
	}
	
	/**
	 * Here the parameter i18n shadows the field, but calls written as i18n(...) still resolve to
	 * the private helper methods, which use the field.
	 */
	private String toStringCoordinate(final RaOrDecl decl, final KoordinatenFormat format, final KoordinatenFormatI18n i18n) {
		// For the decimal format, NORMAL appends a unit word looked up by key, and every other
		// variant appends the bare symbol "h" or "°".
		if (KoordinatenFormat.STUNDEN_DEZIMAL.equals(format)) {
			if (RaOrDecl.RA.equals(decl)) {
				if (KoordinatenFormatI18n.NORMAL.equals(i18n)) {
					return i18n(berechneStundenMinutenSekunden(koordinateRa)) + " " + i18n("db_m77");
				} else {
					return i18n(berechneStundenMinutenSekunden(koordinateRa)) + "h";
				}
			} else {
				if (KoordinatenFormatI18n.NORMAL.equals(i18n)) {
					return i18n(berechneStundenMinutenSekunden(koordinateDecl)) + " " + i18n("db_m79");
				} else {
					return i18n(berechneStundenMinutenSekunden(koordinateDecl)) + "°";
				}
			}
		} else {
			// Every format other than STUNDEN_DEZIMAL ends up in this sexagesimal branch.
			double value = 0;
			if(RaOrDecl.RA.equals(decl)) {
				value = berechneStundenMinutenSekunden(koordinateRa);
			} else {
				value = berechneStundenMinutenSekunden(koordinateDecl);
			}
			
			// The fields are taken from the magnitude in total seconds, rounded to a microsecond so
			// that 2h 3m does not become 2h 2m 59.999...s, and the sign is put in front of the
			// result. Example: -5.51 gives 5, minutes 30 and seconds 36.
			double betrag = Math.round(Math.abs(value) * 3600 * 1e6) / 1e6;
			// The int casts truncate. Example: a magnitude of 19836 s gives 5 hours, then (19836 -
			// 18000) / 60 = 30.6 is truncated to 30 minutes, leaving 36 seconds.
			double stunden = (int)(betrag / 3600);
					
			double minuten = (int)((betrag - stunden * 3600) / 60);
			
			double sekunden = betrag - stunden * 3600 - minuten * 60;
			
			// Minutes and seconds are shown without a sign, so only the prefix carries it.
			if(minuten<0) {
				minuten*=-1;
			}
			if(sekunden<0) {
				sekunden*=-1;
			}
			
			if(RaOrDecl.RA.equals(decl)) { 
				return (value < 0 ? "-" : "") + getRa((int)stunden, (int)minuten, sekunden, i18n);
			} else {
				return (value < 0 ? "-" : "") + getDecl((int)stunden, (int)minuten, sekunden, i18n);
			}
		}
	}
	
	/**
	 * SHORT drops trailing parts: minutes are left out only when they are 0 and the seconds are at
	 * most 0.04, and seconds are left out when they are at most 0.04. For example, 5h 0m 0.02s
	 * gives "5h " with a trailing space. A variant that is neither SHORT nor NORMAL gives only the
	 * hours.
	 */
	private String getRa(int stunden, int minuten, double sekunden, final KoordinatenFormatI18n i18n) {
		final boolean isShort = KoordinatenFormatI18n.SHORT.equals(i18n);
		final boolean isNormal = KoordinatenFormatI18n.NORMAL.equals(i18n);
		
		StringBuilder builder = new StringBuilder(10);
		
		builder.append(stunden);
		builder.append("h ");
		if (isNormal || (isShort && (minuten > 0 || sekunden > 0.04))){
			builder.append(minuten);
			builder.append("m ");
		} else {
			return builder.toString();
		}
		
		if (isNormal ||  (isShort && (sekunden > 0.04))){
			builder.append(i18n(Double.valueOf(sekunden)));
			builder.append("s");
		} else {
			return builder.toString();
		}
		
		return builder.toString();
	}
	
	/**
	 * Uses the same omission rules as getRa, but with the degree, ' and '' marks in place of h, m
	 * and s.
	 */
	private String getDecl(int grad, int minuten, double sekunden, final KoordinatenFormatI18n i18n) {
		final boolean isShort = KoordinatenFormatI18n.SHORT.equals(i18n);
		final boolean isNormal = KoordinatenFormatI18n.NORMAL.equals(i18n);
		
		StringBuilder builder = new StringBuilder(10);
		
		builder.append(grad);
		builder.append('°');
		builder.append(" ");
		
		if (isNormal || (isShort && (minuten > 0 || sekunden > 0.04))){
			builder.append(minuten);
			builder.append("' ");
		} else {
			return builder.toString();
		}
		
		if (isNormal || (isShort && (sekunden > 0.04))){
			builder.append(i18n(Double.valueOf(sekunden)));
			builder.append("''");
		} else {
			return builder.toString();
		}
		
		return builder.toString();
	}
	
	/**
	 * Leaves decimal formatting entirely to the language container.
	 */
	private String i18n(double d) {
		return i18n.toLocalisedDouble(d);
	}
	
	/**
	 * Resolves a text key, such as a unit word, through the language container.
	 */
	private String i18n(String key) {
		return i18n.getString(key);
	}
	
	/*
	 * Enum to identify RA and DECL
	 */
	private enum RaOrDecl{
		RA, DECL;
	}
}
