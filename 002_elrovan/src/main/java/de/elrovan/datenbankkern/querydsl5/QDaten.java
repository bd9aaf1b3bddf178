/*
 * Describes the DATEN table for Querydsl SQL queries. Each public path field stands for one
 * column, and the key fields record the primary key, the outgoing foreign keys, and the keys in
 * other tables that point back at this one. Field initializers build the column paths first, then
 * every constructor calls addMetadata, which attaches the real column name, ordinal position, JDBC
 * type, size and not-null flag to each path. Queries use the shared static instance, or a new
 * instance under a different alias or schema.
 */
package de.elrovan.datenbankkern.querydsl5;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.PathMetadata;
import com.querydsl.core.types.PathMetadataFactory;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DateTimePath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.ForeignKey;
import com.querydsl.sql.PrimaryKey;
import com.querydsl.sql.RelationalPathBase;

import java.sql.Timestamp;
import java.sql.Types;

/**
 * QDaten is a Querydsl query type for Daten
 */
public class QDaten extends RelationalPathBase<Daten> {

    /**
     * Version id used by Java serialization of instances.
     */
    private static final long serialVersionUID = 1552372472L;

    /**
     * Shared instance with alias DATEN in schema PUBLIC. A query that joins DATEN to itself, as
     * the zugehoerigkeit keys allow, needs a second instance with another alias.
     */
    public static final QDaten daten = new QDaten("DATEN");

    /**
     * Each createNumber, createString, createBoolean or createDateTime call registers a path under
     * the given lowercase property name; the uppercase column name is attached later in
     * addMetadata.
     */
    public final NumberPath<Double> ah = createNumber("ah", Double.class);

    public final NumberPath<Double> albedo = createNumber("albedo", Double.class);

    public final StringPath autor = createString("autor");

    public final StringPath bibcode = createString("bibcode");

    public final NumberPath<Double> bv = createNumber("bv", Double.class);

    public final NumberPath<Double> decl = createNumber("decl", Double.class);

    public final NumberPath<Double> durchmesser = createNumber("durchmesser", Double.class);

    public final NumberPath<Double> durchmesser2 = createNumber("durchmesser2", Double.class);

    public final BooleanPath entdeckungbestaetigt = createBoolean("entdeckungbestaetigt");

    public final StringPath entdeckungsdatum = createString("entdeckungsdatum");

    public final NumberPath<Integer> entdeckungsjahr = createNumber("entdeckungsjahr", Integer.class);

    public final NumberPath<Integer> entdeckungsmethode = createNumber("entdeckungsmethode", Integer.class);

    public final NumberPath<Double> entfernung = createNumber("entfernung", Double.class);

    public final NumberPath<Double> exzentritaet = createNumber("exzentritaet", Double.class);

    public final NumberPath<Double> flaechenhelligkeit = createNumber("flaechenhelligkeit", Double.class);

    public final NumberPath<Integer> galaxienart = createNumber("galaxienart", Integer.class);

    public final NumberPath<Integer> galaxienform = createNumber("galaxienform", Integer.class);

    public final NumberPath<Double> geschwindigkeit = createNumber("geschwindigkeit", Double.class);

    /**
     * Primary key column, and the column referenced by every inverse key below.
     */
    public final NumberPath<Integer> id = createNumber("id", Integer.class);

    public final NumberPath<Integer> lumin = createNumber("lumin", Integer.class);

    public final NumberPath<Double> masse = createNumber("masse", Double.class);

    public final NumberPath<Double> metallizitaet = createNumber("metallizitaet", Double.class);

    public final NumberPath<Integer> nebelform = createNumber("nebelform", Integer.class);

    public final NumberPath<Integer> objektid = createNumber("objektid", Integer.class);

    public final NumberPath<Double> ra = createNumber("ra", Double.class);

    public final NumberPath<Double> rotverschiebung = createNumber("rotverschiebung", Double.class);

    public final NumberPath<Double> sh = createNumber("sh", Double.class);

    public final NumberPath<Integer> spektralklasse = createNumber("spektralklasse", Integer.class);

    public final NumberPath<Integer> spektralklasse2 = createNumber("spektralklasse2", Integer.class);

    /**
     * Mapped to java.sql.Timestamp and marked not null in addMetadata. It is one of four not-null
     * columns, together with autor, id and objektid.
     */
    public final DateTimePath<java.sql.Timestamp> stamp = createDateTime("stamp", java.sql.Timestamp.class);

    public final NumberPath<Integer> sternentstehung = createNumber("sternentstehung", Integer.class);

    public final NumberPath<Integer> sternhaufenform = createNumber("sternhaufenform", Integer.class);

    public final NumberPath<Double> temperatur = createNumber("temperatur", Double.class);

    public final NumberPath<Double> umlaufszeit = createNumber("umlaufszeit", Double.class);

    public final NumberPath<Integer> zugehoerigkeit = createNumber("zugehoerigkeit", Integer.class);

    /**
     * Primary key over the single id column.
     */
    public final com.querydsl.sql.PrimaryKey<Daten> sysPk10134 = createPrimaryKey(id);

    /**
     * Each outgoing key pairs a local column with the ID column of the table named by its type
     * argument; for example, entdeckungsmethode holds an Entdeckungsmethode ID. There are ten such
     * keys.
     */
    public final com.querydsl.sql.ForeignKey<Entdeckungsmethode> entdeckungsmethodeFk = createForeignKey(entdeckungsmethode, "ID");

    public final com.querydsl.sql.ForeignKey<Galaxienart> galaxienartFk = createForeignKey(galaxienart, "ID");

    public final com.querydsl.sql.ForeignKey<Galaxienform> galaxienformFk = createForeignKey(galaxienform, "ID");

    public final com.querydsl.sql.ForeignKey<Lumin> luminFk = createForeignKey(lumin, "ID");

    public final com.querydsl.sql.ForeignKey<Nebelform> nebelformFk = createForeignKey(nebelform, "ID");

    public final com.querydsl.sql.ForeignKey<Objekttypen> objekttypenFk = createForeignKey(objektid, "ID");

    public final com.querydsl.sql.ForeignKey<Spektraltyp2> sptyp2Fk = createForeignKey(spektralklasse2, "ID");

    public final com.querydsl.sql.ForeignKey<Spektraltyp> sptypFk = createForeignKey(spektralklasse, "ID");

    public final com.querydsl.sql.ForeignKey<Sternhaufenform> sternhaufenformFk = createForeignKey(sternhaufenform, "ID");

    /**
     * Refers back to this same table: zugehoerigkeit holds another Daten row's ID, so one Daten
     * row can point at another.
     */
    public final com.querydsl.sql.ForeignKey<Daten> zugehoerigkeitFk = createForeignKey(zugehoerigkeit, "ID");

    /**
     * Inverse keys run the other way: in each listed table, a DATENID column refers to this id,
     * for example Namen.DATENID to DATEN.ID. They let joins start from DATEN.
     */
    public final com.querydsl.sql.ForeignKey<Objektalter> _objektalterdatenidFk = createInvForeignKey(id, "DATENID");

    public final com.querydsl.sql.ForeignKey<Zt> _sysFk10149 = createInvForeignKey(id, "DATENID");

    public final com.querydsl.sql.ForeignKey<Ztentdecker> _sysFk10158 = createInvForeignKey(id, "DATENID");

    public final com.querydsl.sql.ForeignKey<Namen> _sysFk10169 = createInvForeignKey(id, "DATENID");

    public final com.querydsl.sql.ForeignKey<Notizen> _sysFk10184 = createInvForeignKey(id, "DATENID");

    public final com.querydsl.sql.ForeignKey<HabitableZone> _sysFk10193 = createInvForeignKey(id, "DATENID");

    public final com.querydsl.sql.ForeignKey<GaiaStars> _sysFk10215 = createInvForeignKey(id, "DATENID");

    public final com.querydsl.sql.ForeignKey<PhtEbCandidates> _sysFk10221 = createInvForeignKey(id, "DATENID");

    /**
     * Inverse side of zugehoerigkeitFk. It uses ZUGEHOERIGKEIT instead of DATENID, so it finds the
     * rows that point at a given row.
     */
    public final com.querydsl.sql.ForeignKey<Daten> _zugehoerigkeitFk = createInvForeignKey(id, "ZUGEHOERIGKEIT");

    /**
     * Uses variable as the SQL alias, with the default PUBLIC schema and DATEN table. Java runs
     * the field initializers after super and before this body, so every path exists by the time
     * addMetadata runs.
     */
    public QDaten(String variable) {
        super(Daten.class, PathMetadataFactory.forVariable(variable), "PUBLIC", "DATEN");
        addMetadata();
    }

    /**
     * Lets the caller choose both the schema and the table name; the column metadata stays the
     * same.
     */
    public QDaten(String variable, String schema, String table) {
        super(Daten.class, PathMetadataFactory.forVariable(variable), schema, table);
        addMetadata();
    }

    /**
     * Keeps the table name DATEN but places it in the given schema.
     */
    public QDaten(String variable, String schema) {
        super(Daten.class, PathMetadataFactory.forVariable(variable), schema, "DATEN");
        addMetadata();
    }

    /**
     * Takes the type and metadata from an existing path, so the new instance shares its alias;
     * schema and table fall back to PUBLIC and DATEN.
     */
    public QDaten(Path<? extends Daten> path) {
        super(path.getType(), path.getMetadata(), "PUBLIC", "DATEN");
        addMetadata();
    }

    /**
     * Takes prebuilt path metadata instead of a variable name; schema and table default to PUBLIC
     * and DATEN.
     */
    public QDaten(PathMetadata metadata) {
        super(Daten.class, metadata, "PUBLIC", "DATEN");
        addMetadata();
    }

    /**
     * Attaches column metadata to every path field: named gives the database column, withIndex its
     * position, ofType a java.sql.Types code, and withSize the width. Fields are listed
     * alphabetically here, while the indices 1 to 35 each appear once and give the table order,
     * for example id at 1, entfernung at 2 and stamp at 35. Doubles carry size 64, integers 32,
     * the Boolean 0 and the timestamp 26.
     */
    public void addMetadata() {
        addMetadata(ah, ColumnMetadata.named("AH").withIndex(16).ofType(Types.DOUBLE).withSize(64));
        addMetadata(albedo, ColumnMetadata.named("ALBEDO").withIndex(25).ofType(Types.DOUBLE).withSize(64));
        // VARCHAR of at most 255 characters, and not null. By comparison, bibcode allows 19
        // characters and entdeckungsdatum 10.
        addMetadata(autor, ColumnMetadata.named("AUTOR").withIndex(34).ofType(Types.VARCHAR).withSize(255).notNull());
        addMetadata(bibcode, ColumnMetadata.named("BIBCODE").withIndex(11).ofType(Types.VARCHAR).withSize(19));
        addMetadata(bv, ColumnMetadata.named("BV").withIndex(23).ofType(Types.DOUBLE).withSize(64));
        addMetadata(decl, ColumnMetadata.named("DECL").withIndex(13).ofType(Types.DOUBLE).withSize(64));
        addMetadata(durchmesser, ColumnMetadata.named("DURCHMESSER").withIndex(3).ofType(Types.DOUBLE).withSize(64));
        addMetadata(durchmesser2, ColumnMetadata.named("DURCHMESSER2").withIndex(4).ofType(Types.DOUBLE).withSize(64));
        addMetadata(entdeckungbestaetigt, ColumnMetadata.named("ENTDECKUNGBESTAETIGT").withIndex(10).ofType(Types.BOOLEAN).withSize(0));
        addMetadata(entdeckungsdatum, ColumnMetadata.named("ENTDECKUNGSDATUM").withIndex(8).ofType(Types.VARCHAR).withSize(10));
        addMetadata(entdeckungsjahr, ColumnMetadata.named("ENTDECKUNGSJAHR").withIndex(33).ofType(Types.INTEGER).withSize(32));
        addMetadata(entdeckungsmethode, ColumnMetadata.named("ENTDECKUNGSMETHODE").withIndex(9).ofType(Types.INTEGER).withSize(32));
        addMetadata(entfernung, ColumnMetadata.named("ENTFERNUNG").withIndex(2).ofType(Types.DOUBLE).withSize(64));
        addMetadata(exzentritaet, ColumnMetadata.named("EXZENTRITAET").withIndex(7).ofType(Types.DOUBLE).withSize(64));
        addMetadata(flaechenhelligkeit, ColumnMetadata.named("FLAECHENHELLIGKEIT").withIndex(17).ofType(Types.DOUBLE).withSize(64));
        addMetadata(galaxienart, ColumnMetadata.named("GALAXIENART").withIndex(27).ofType(Types.INTEGER).withSize(32));
        addMetadata(galaxienform, ColumnMetadata.named("GALAXIENFORM").withIndex(26).ofType(Types.INTEGER).withSize(32));
        addMetadata(geschwindigkeit, ColumnMetadata.named("GESCHWINDIGKEIT").withIndex(19).ofType(Types.DOUBLE).withSize(64));
        // Index 1 and not null, matching its role as the primary key column.
        addMetadata(id, ColumnMetadata.named("ID").withIndex(1).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(lumin, ColumnMetadata.named("LUMIN").withIndex(22).ofType(Types.INTEGER).withSize(32));
        addMetadata(masse, ColumnMetadata.named("MASSE").withIndex(5).ofType(Types.DOUBLE).withSize(64));
        addMetadata(metallizitaet, ColumnMetadata.named("METALLIZITAET").withIndex(24).ofType(Types.DOUBLE).withSize(64));
        addMetadata(nebelform, ColumnMetadata.named("NEBELFORM").withIndex(31).ofType(Types.INTEGER).withSize(32));
        // Not null, so every Daten row must reference an Objekttypen ID through objekttypenFk.
        addMetadata(objektid, ColumnMetadata.named("OBJEKTID").withIndex(14).ofType(Types.INTEGER).withSize(32).notNull());
        addMetadata(ra, ColumnMetadata.named("RA").withIndex(12).ofType(Types.DOUBLE).withSize(64));
        addMetadata(rotverschiebung, ColumnMetadata.named("ROTVERSCHIEBUNG").withIndex(29).ofType(Types.DOUBLE).withSize(64));
        addMetadata(sh, ColumnMetadata.named("SH").withIndex(15).ofType(Types.DOUBLE).withSize(64));
        addMetadata(spektralklasse, ColumnMetadata.named("SPEKTRALKLASSE").withIndex(20).ofType(Types.INTEGER).withSize(32));
        addMetadata(spektralklasse2, ColumnMetadata.named("SPEKTRALKLASSE2").withIndex(21).ofType(Types.INTEGER).withSize(32));
        addMetadata(stamp, ColumnMetadata.named("STAMP").withIndex(35).ofType(Types.TIMESTAMP).withSize(26).notNull());
        addMetadata(sternentstehung, ColumnMetadata.named("STERNENTSTEHUNG").withIndex(28).ofType(Types.INTEGER).withSize(32));
        addMetadata(sternhaufenform, ColumnMetadata.named("STERNHAUFENFORM").withIndex(30).ofType(Types.INTEGER).withSize(32));
        addMetadata(temperatur, ColumnMetadata.named("TEMPERATUR").withIndex(18).ofType(Types.DOUBLE).withSize(64));
        addMetadata(umlaufszeit, ColumnMetadata.named("UMLAUFSZEIT").withIndex(6).ofType(Types.DOUBLE).withSize(64));
        addMetadata(zugehoerigkeit, ColumnMetadata.named("ZUGEHOERIGKEIT").withIndex(32).ofType(Types.INTEGER).withSize(32));
    }

}
