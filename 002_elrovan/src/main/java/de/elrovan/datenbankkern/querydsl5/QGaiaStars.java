/*
 * Describes table GAIA_STARS for Querydsl SQL: an integer key, a required DATENID that refers to
 * Daten, a 30-character NON_SINGLE text and three DOUBLE columns. Field initializers create the
 * paths first, then the primary key and the foreign key from them. Constructors pass alias, schema
 * and table to RelationalPathBase and call addMetadata to record each column.
 */
package de.elrovan.datenbankkern.querydsl5;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Types;

/**
 * QGaiaStars is a Querydsl query type for GaiaStars (table GAIA_STARS, as created by Create).
 */
public class QGaiaStars extends RelationalPathBase<GaiaStars> {

    private static final long serialVersionUID = 1684162026L;

    /**
     * The shared instance with the alias GAIA_STARS; its datenidFk key links its rows to Daten.
     */
    public static final QGaiaStars gaiaStars = new QGaiaStars("GAIA_STARS");

    public final NumberPath<Double> astroExNoiseSig = createNumber("astroExNoiseSig", Double.class);

    public final NumberPath<Integer> datenid = createNumber("datenid", Integer.class);

    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final StringPath nonSingle = createString("nonSingle");

    public final NumberPath<Double> ruwe = createNumber("ruwe", Double.class);

    public final NumberPath<Double> rvError = createNumber("rvError", Double.class);

    /**
     * The two keys read id and datenid, so they must stay below those field declarations or they
     * would be built from null.
     */
    public final com.querydsl.sql.PrimaryKey<GaiaStars> primary = createPrimaryKey(id);

    /**
     * Declares that DATENID refers to the ID column of the table behind Daten; the type argument
     * fixes the target entity, and the string names the foreign column.
     */
    public final com.querydsl.sql.ForeignKey<Daten> datenidFk = createForeignKey(datenid, "ID");

    public QGaiaStars(String variable) {
        super(GaiaStars.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "GAIA_STARS");
        addMetadata();
    }

    public QGaiaStars(String variable, String schema, String table) {
        super(GaiaStars.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    public QGaiaStars(String variable, String schema) {
        super(GaiaStars.class, PathMetadataFactory.forVariable(variable), schema, "GAIA_STARS");
        addMetadata();
    }

    public QGaiaStars(Path<? extends GaiaStars> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "GAIA_STARS");
        addMetadata();
    }

    public QGaiaStars(PathMetadata metadata) {
        super(GaiaStars.class, metadata, "PUBLIC", "GAIA_STARS");
        addMetadata();
    }

    public void addMetadata() {
        // By position the columns are ID, DATENID, NON_SINGLE, RV_ERROR, RUWE and
        // ASTRO_EX_NOISE_SIG. Only ID and DATENID are notNull, so the DOUBLE paths and nonSingle
        // may return null.
        addMetadata(astroExNoiseSig, ColumnMetadata.named("ASTRO_EX_NOISE_SIG").withIndex(6).ofType(Types.DOUBLE).withSize(64));
        addMetadata(datenid, ColumnMetadata.named("DATENID").withIndex(2).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(nonSingle, ColumnMetadata.named("NON_SINGLE").withIndex(3).ofType(Types.VARCHAR).withSize(30));
        addMetadata(ruwe, ColumnMetadata.named("RUWE").withIndex(5).ofType(Types.DOUBLE).withSize(64));
        addMetadata(rvError, ColumnMetadata.named("RV_ERROR").withIndex(4).ofType(Types.DOUBLE).withSize(64));
    }

}
