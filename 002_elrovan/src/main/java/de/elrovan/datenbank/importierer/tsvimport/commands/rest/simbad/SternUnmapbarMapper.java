/*
 * Handles generic SIMBAD star codes that carry no more specific class, giving the object the star
 * category and the single-star type.
 */
package de.elrovan.datenbank.importierer.tsvimport.commands.rest.simbad;

import de.elrovan.datamodel.api.IElrovanObjekt;
import de.elrovan.datamodel.api.ObjektKategorie;
import de.elrovan.datamodel.api.StarObjectType;

import java.sql.SQLException;

public class SternUnmapbarMapper implements SimbadObjektTypMapper {

  @Override
  public boolean istZustaendig(final String objekttyp) {
    switch (objekttyp) {
    case "*":
    case "Star":
    case "*iC":
    case "Star in Cluster":
    case "*iN":
    case "Star in Nebula":
    case "*iA":
    case "Star in Association":
    case "Pe*":
    case "Peculiar Star":
    case "HB*":
    case "Horizontal Branch Star":
    case "Em*":
    case "Emission-line Star":
    case "Be*":
    case "Be Star":
    case "BS*":
    case "Blue Straggler Star":
    case "RG*":
    case "Red Giant Branch star":
    case "LM*":
    case "Low-mass star (M<1solMass)":
    case "PM*":
    case "High proper-motion Star":
    case "High Proper Motion Star":
    case "HV*":
    case "High-velocity Star":
      return true;
    default:
      return false;
    }
  }

  @Override
  public void mapTo(IElrovanObjekt zuVeraenderndesObjekt, String objekttyp) throws SQLException {
    // The mapper acts only when the category is not yet STERNE, so a star type already stored,
    // such as Pulsar from PulsarMapper, is not replaced by the single-star type. A null category
    // also leads to the update.
    if (!ObjektKategorie.STERNE.equals(zuVeraenderndesObjekt.getCategory())) {
      zuVeraenderndesObjekt.setCategory(ObjektKategorie.STERNE);
      zuVeraenderndesObjekt.setObjekttyp(StarObjectType.SINGLE_STAR.getTypeName());
    }
  }

}
