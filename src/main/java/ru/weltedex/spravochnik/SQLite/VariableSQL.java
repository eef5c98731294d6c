/*
 * Shared string constants naming SQLite tables and columns, so queries elsewhere refer to one
 * spelling. Several table names match tables that ProfileDB creates during upgrades (Saves,
 * Eng_Procedures, Posts, Analogi_hints).
 */
package ru.weltedex.spravochnik.SQLite;

public class VariableSQL {
	
	// key
	public static final String Content = "Content";

	public static final String Disease = "disease";
    public static final String DiseaseGroupe = "DiseaseGroupe";
	public static final String Procedure = "procedure";
    /**
     * Same text as the table created in ProfileDB's version 2 upgrade step.
     */
    public static final String ProcedureEng = "Eng_Procedures";
	public static final String Diet = "diet";
    public static final String Posts = "Posts";

	public static final String id = "id";
	public static final String name = "name";
	public static final String json = "json";
	public static final String isFavorite = "isFavorite";

	/**
	 * Per-table ID and name constants point to the shared "id" and "name" columns, so renaming one
	 * of those changes every table's constant.
	 */
	public static final String DiseaseGroupeID = id;
	public static final String DiseaseGroupeName = name;
	
	/**
	 * The disease, procedure, diet and content tables all use the same "open_date" column name.
	 */
	public static final String DiseaseOpenDate = "open_date";
	public static final String DiseaseID = id;
	public static final String DiseaseName = name;
	
	public static final String ProcedureOpenDate = "open_date";
	public static final String ProcedureID = id;
	public static final String ProcedureName = name;

    public static final String DietOpenDate = "open_date";
    public static final String DietID = id;
    public static final String DietName = name;

	public static final String ContentOpenDate = "open_date";
	public static final String ContentID = id;
	public static final String ContentName = name;
	public static final String ContentDescription = "description";
	public static final String ContentIsImage = "isImage";
	/**
	 * These three columns in the Content table hold the ids of the related disease, procedure or
	 * diet row.
	 */
	public static final String ContentDiseaseID = "disease_id";
	public static final String ContentProcedureID = "procedure_id";
	public static final String ContentDietID = "diet_id";

    /**
     * Matches the groupID column of the Eng_Procedures table.
     */
    public static final String DiseaseGroupID = "groupID";

    //Saves   row_id jsn type
	public static final String TSaves = "Saves";
    /**
     * The Saves table also has an autoincrement row_id that has no constant here.
     */
    public static final String Saves_json = "json";
    public static final String Saves_type = "type";
    public static final String Saves_content_id = "content_id";

    public static final String AnalogiHints = "Analogi_hints";

}
