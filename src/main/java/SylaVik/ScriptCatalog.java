/*
 * Serves the text of fixed XML scripts, grouped into named catalogs and looked up by script file
 * name without regard to case. The static initializer runs once when the class loads, before any
 * method can be called. It builds the one catalog, keyed "SALESFORCE", by putting each script's
 * full `rsb:script` document under its upper-cased file name. `forName` and `getDefault` return an
 * instance whose `scripts` field points at that catalog's table, or at an empty table when the
 * name is unknown. `getScript`, `hasScript`, `contains`, `exists` and `getScriptNames` read only
 * that table, and nothing after the static block writes to any table.
 */
package SylaVik;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each instance answers queries for exactly one catalog. The constructor is private, so callers
 * obtain instances only through `forName` or `getDefault`, which decide which table the instance
 * reads.
 */
public class ScriptCatalog {
  /**
   * Maps an upper-cased catalog name to that catalog's table, which in turn maps an upper-cased
   * script file name to its XML text. It is filled once in the static block and only read
   * afterwards. Because it is a `Hashtable`, individual `get` and `containsKey` calls are
   * synchronized.
   */
  private static Hashtable<String, Hashtable<String,String>> catalogs;
  /**
   * The table this instance answers from. After `forName` it is either the very table object
   * stored in `catalogs`, shared by every instance for that name rather than copied, or the empty
   * table made by the constructor when the name is unknown.
   */
  private Hashtable<String, String> scripts;

  static {
    // Created before the first put, because the static block writes into it immediately below.
    catalogs = new Hashtable<String, Hashtable<String,String>>();
    // Declared as a raw `Hashtable` so it can be passed straight to the typed `catalogs.put` with
    // only an unchecked conversion. Every value put into it below is a `String`, which keeps the
    // typed reads in `getScript` correct.
    Hashtable catalog;

    //Catalog: Salesforce
    catalog = new Hashtable();
    // Registers the table before it is filled. The outer map holds a reference to it, so every
    // later `catalog.put` is still visible through `catalogs`. The key is upper-cased the same way
    // `forName` upper-cases its argument, so "Salesforce", "salesforce" and "SALESFORCE" all find
    // it.
    catalogs.put("Salesforce".toUpperCase(), catalog);
      // Keys are stored in upper case with their extension, because `getScript` upper-cases each
      // request before looking it up. So "FieldRelationships.rsd" finds this entry, while
      // "FieldRelationships" without the extension returns null. The script declares four columns
      // and requires a `TableName` input, throwing code 500 from its else branch when it is
      // absent. It sets `objectname` and an `operationname` of `salesforceDescribeObject`, calls
      // `salesforceadoExecuteOperation` into `out`, and enumerates `out.sf:referenceto`. For each
      // value it builds one `myout` row: name, label and relationship name fall back to an empty
      // string through `def('')`, and `referenceto` is taken at the current `_index`. A field
      // whose `sf:referenceto` lists two targets therefore produces two rows that share name and
      // label but differ in `referenceto`.
      catalog.put("FIELDRELATIONSHIPS.RSD", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"FieldRelationships\" description=\"Lists the relationship fields of a given table and the potential object types they may hold a reference to.\">"+
"    <attr name=\"Name\"                xs:type=\"string\"  key=\"true\"   description=\"The name of the field where the relationship resides.\"/>"+
"    <attr name=\"ReferenceTo\"         xs:type=\"string\"  key=\"true\"   description=\"The name of the table this field may hold a relationship to.\"/>"+
"    <attr name=\"RelationshipName\"    xs:type=\"string\"  key=\"true\"   description=\"The name of the relationship for this table.\"/>"+
"    <attr name=\"Label\"               xs:type=\"string\"               description=\"A label for the field as it would appear in Salesforce.\"/>"+
"        <input name=\"TableName\" desc=\"The name of the table to retrieve relationship information from.\" />"+
"  </rsb:info>"+
"  <rsb:check attr=\"_input.TableName\">"+
"    <rsb:else>"+
"      <rsb:throw code=\"500\" desc=\"Please specify the table to return relationship information from.\"/>"+
"    </rsb:else>"+
"  </rsb:check>"+
"    <rsb:set attr=\"objectname\" value=\"[_input.TableName]\"/>"+
"  \t<rsb:set attr=operationname value=\"salesforceDescribeObject\"/>"+
"    <rsb:call op=\"salesforceadoExecuteOperation\" output=\"out\">"+
"    <rsb:enum attr=\"out.sf:referenceto\">"+
"      <rsb:set attr=\"myout.name\" value=\"[out.sf:name | def('')]\"/>"+
"      <rsb:set attr=\"myout.label\" value=\"[out.sf:label | def('')]\"/>"+
"      <rsb:set attr=\"myout.relationshipname\" value=\"[out.sf:relationshipname | def('')]\"/>"+
"      <rsb:set attr=\"myout.referenceto\" value=\"[out.sf:referenceto#[_index] | def('')]\"/>"+
"      <rsb:push item=\"myout\"/>"+
"    </rsb:enum>"+
"  </rsb:call>"+
"  </rsb:script>");
      // As written, the body sits inside a `method="GET"` script and requires `tablename`,
      // throwing code 2 when it is missing. It calls `salesforceadoListColumns` into `output` and
      // enumerates the comma-separated `picklist_isactive` list. At each `_index` it takes the
      // matching entry from the parallel lists `picklist_isdefault`, `picklist_label` and
      // `picklist_value`, so those lists must line up position by position. The id is built from
      // the template "[toout.columnname]|[toout.picklist_value]". A column `Status` with picklist
      // value `Open` therefore gets the id "Status|Open". The `toout` item is unset after the
      // enumeration so its values are not carried into the next call's rows.
      catalog.put("PICKLISTVALUES.RSD", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"PickListValues\" description=\"This table lists picklist values for the specified TableName.\">"+
"    <attr name=\"ID\"                    xs:type=\"string\"       readonly=\"true\"      key=\"true\"          desc=\"The unique identifier of the picklist in the format ColumnName|Picklist_Value.\" />"+
"     <attr name=\"TableName\"             xs:type=\"string\"       readonly=\"false\"     required=\"true\"     desc=\"The name of the table. This must be specified when retrieving data from PickListInformation.\"/>"+
"     <attr name=\"ColumnName\"            xs:type=\"string\"       readonly=\"false\"     required=\"false\"    desc=\"The name of the column associated with the picklist entry. This may be optionally specified to only retrieve picklist information with regards to the specified column.\"/>"+
"     <attr name=\"PickList_Value\"        xs:type=\"string\"       readonly=\"true\"      required=\"false\"    desc=\"The picklist value.\"/>"+
"     <attr name=\"PickList_Label\"        xs:type=\"string\"       readonly=\"true\"      required=\"false\"    desc=\"The label for the picklist value.\"/>"+
"     <attr name=\"PickList_IsActive\"     xs:type=\"boolean\"      readonly=\"true\"      required=\"false\"    desc=\"A boolean indicating if the picklist value is active.\"/>"+
"     <attr name=\"PickList_IsDefault\"    xs:type=\"boolean\"      readonly=\"true\"      required=\"false\"    desc=\"A boolean indicating if this picklist value is the default value for the column it is associated with.\"/>"+
"   </rsb:info>"+
"    <rsb:script method=\"GET\">"+
"      <rsb:check attr=\"_input.tablename\">"+
"      <rsb:else>"+
"        <rsb:throw code=2 desc=\"A TableName must be specified in order to retrieve picklist values.\"/>"+
"      </rsb:else>"+
"    </rsb:check>"+
"        <rsb:call op=\"salesforceadoListColumns\" out=\"output\">"+
"      <rsb:enum attr=\"output.picklist_isactive\" separator=\",\">"+
"        <rsb:set attr=\"toout.tablename\" value=\"[_input.tablename]\"/>"+
"        <rsb:set attr=\"toout.columnname\" value=\"[output.columnname]\"/>"+
"        <rsb:set item=\"toout\" attr=\"picklist_isactive\" value=\"[output.picklist_isactive#[_index]]\"/>"+
"        <rsb:set item=\"toout\" attr=\"picklist_isdefault\" value=\"[output.picklist_isdefault#[_index]]\"/>"+
"        <rsb:set item=\"toout\" attr=\"picklist_label\" value=\"[output.picklist_label#[_index]]\"/>"+
"        <rsb:set item=\"toout\" attr=\"picklist_value\" value=\"[output.picklist_value#[_index]]\"/>"+
"        <rsb:set item=\"toout\" attr=\"id\" value=\"[toout.columnname]|[toout.picklist_value]\"/>"+
"        <rsb:push item=\"toout\"/>"+
"      </rsb:enum>"+
"     <rsb:unset item=\"toout\"/>"+
"    </rsb:call>"+
"  </rsb:script>"+
"</rsb:script>");
      // Declares no columns. The whole body calls `salesforceadoTestConnection` and issues a bare
      // `rsb:push`, so whatever that operation returns is the only output of a connection test.
      catalog.put("SYS_CONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">"+
"  </rsb:info>"+
"    <rsb:call op=\"salesforceadoTestConnection\">"+
"    <rsb:push />"+
"  </rsb:call>"+
"</rsb:script>");
      // Chooses an operation by request method. GET goes to `salesforceadoSelect`, POST to
      // `salesforceadoAdd`, MERGE to `salesforceadoUpdate`, GETDELETED to
      // `salesforceadoGetDeleted`, and DELETE to `salesforceadoDelete`. Every branch passes
      // `input="_input"`, so all caller inputs reach the operation unchanged. The declared inputs
      // are a wildcard, a required `Table`, an optional `SOQL` query, and an `ExternalIdColumn`
      // used when inserting.
      catalog.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified SharePoint List. Normally you do not use this table directly. It is used when you access data from custom lists.\">"+
"    <input name=\"*\" desc=\"Input varies depending on the table.\" />"+
"    <input name=\"Table\" desc=\"The name of the table.\" required=\"true\" />"+
"    <input name=\"SOQL\" desc=\"Specifies the SOQL query to execute against the Salesforce servers. If this pseudo column is set from the WHERE clause it will take precedence over the original query.\" />"+
"    <input name=\"ExternalIdColumn\" desc=\"Specifies the external Id column to use if performing an Insert. If this value is specified, an upsert will be used when the insert command is called.\" />"+
"  </rsb:info>"+
"    <rsb:script method=\"GET\">"+
"    <rsb:push op=\"salesforceadoSelect\" input=\"_input\"/>"+
"  </rsb:script>"+
"  <rsb:script method=\"POST\">"+
"    <rsb:push op=\"salesforceadoAdd\" input=\"_input\"/>"+
"  </rsb:script>"+
"  <rsb:script method=\"MERGE\">"+
"    <rsb:push op=\"salesforceadoUpdate\" input=\"_input\"/>"+
"  </rsb:script>"+
"    <rsb:script method=\"GETDELETED\">"+
"    <rsb:push op=\"salesforceadoGetDeleted\" input=\"_input\"/>"+
"  </rsb:script>"+
"  <rsb:script method=\"DELETE\">"+
"    <rsb:push op=\"salesforceadoDelete\" input=\"_input\"/>"+
"  </rsb:script>"+
"  </rsb:script>");
      // Copies `_connection._userconnection` into `globalin.connectionid`, then calls
      // `salesforceCloseHttpConnection` with `globalin` as its input. The set must come before the
      // call so the operation receives the id of the connection to close.
      catalog.put("SYS_DISCONNECT.RSD", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"Sys_Disconnect\" description=\"This is a system table that allows you to disconnect a connection.\">"+
"  </rsb:info>"+
"    <rsb:set attr=globalin.connectionid         value=\"[_connection._userconnection]\"/>"+
"  <rsb:call op=\"salesforceCloseHttpConnection\" in=globalin>"+
"    <rsb:push />"+
"  </rsb:call>"+
"</rsb:script>");
      // Declares the metadata columns returned for each column of a table: name, key flag, type,
      // read-only, nullable, generated and description. It takes a `TableName` input. The body
      // hands everything to `salesforceadoListColumns` and pushes its result directly, with no
      // mapping step.
      catalog.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"Sys_TableColumns\" description=\"This is a system table that lists the metadata of the table columns.\">"+
"    <attr name=\"ColumnName\" desc=\"The name of the column.\" />"+
"    <attr name=\"IsKey\" desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" />"+
"    <attr name=\"SystemDataType\" desc=\"The data type of the column.\" />"+
"    <attr name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" xs:type=\"boolean\" />"+
"    <attr name=\"IsNullable\" desc=\"Whether or not the column is nullable.\" xs:type=\"boolean\" />"+
"    <attr name=\"IsDBGenerated\" desc=\"Whether or not the column will have a default value in Salesforce.\" xs:type=\"string\" />"+
"    <attr name=\"Description\" desc=\"The description of the column.\" />"+
"    <input name=\"TableName\" desc=\"The name of the table to describe.\" />"+
"  </rsb:info>"+
"    <rsb:call op=\"salesforceadoListColumns\">"+
"    <rsb:push/>"+
"   </rsb:call>"+
"</rsb:script>");
      // Declares `Id`, `SchemaName`, `CatalogName`, `Type` and `TableName` as columns. It calls
      // `salesforceadoListTables` with no input or output attributes and pushes that call's result
      // as is.
      catalog.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"Sys_Tables\" description=\"This is a system table that provides a list of tables.\">"+
"    <attr name=\"Id\" desc=\"The id of the column.\" />"+
"    <attr name=\"SchemaName\" desc=\"The name of the Schema.\" />"+
"    <attr name=\"CatalogName\"desc=\"The name of the Catalogue.\" />"+
"    <attr name=\"Type\" desc=\"type of columns\"  />"+
"      <attr name=\"TableName\" desc=\"The name of the table.\" />"+
"  </rsb:info>"+
"    <rsb:call op=\"salesforceadoListTables\" >"+
"    <rsb:push />"+
"  </rsb:call>"+
"</rsb:script>");
      // Unlike its neighbours, this entry holds only the `rsb:info` block declaring a `TableName`
      // attribute. It contains no call and no push element.
      catalog.put("SYS_VIEWS.RSD", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"    <rsb:info title=\"Sys_Views\" description=\"This is a system table that provides a list of views.\">"+
"    <attr name=\"TableName\" desc=\"The name of the table to filter.\" default=\"\" />"+
"  </rsb:info>"+
"</rsb:script>");
      // Opens like the field-relationship script: it requires `TableName`, throwing code 500 when
      // it is absent, and describes the object through `salesforceadoExecuteOperation` with
      // `salesforceDescribeObject`. The enumeration sits inside `rsb:first` and walks
      // `sf:childrelationships_relationshipname`. At each `_index` it reads the parallel
      // `childrelationships_*` lists for field, child object, deprecated flag and cascade-delete
      // flag. `parentobject` is set from the input table name on every row. An object with three
      // child relationships yields three rows, all with the same `parentobject`.
      catalog.put("TABLERELATIONSHIPS.RSD", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"TableRelationships\" description=\"Lists relationships in the specified table.\">"+
"    <attr name=\"ChildsObject\"        xs:type=\"string\"  key=\"true\"   description=\"The child table that is related to the specified TableName in the input.\"/>"+
"    <attr name=\"RelationshipName\"    xs:type=\"string\"  key=\"true\"   description=\"The name of the relationship.\"/>"+
"    <attr name=\"Field\"               xs:type=\"string\"               description=\"The field the relationship is associated on. Found in the ChildsObject.\"/>"+
"    <attr name=\"ParentObject\"        xs:type=\"string\"               description=\"The parent object in the relationship. This is the same as the input TableName.\"/>"+
"    <attr name=\"DeprecatedAndHidden\" xs:type=\"boolean\"              description=\"Boolean indicating if the relationship is deprecated and now hidden.\"/>"+
"    <attr name=\"CascadeDelete\"       xs:type=\"boolean\"              description=\"Boolean stating if this entity is deleted, does the child object also get deleted.\"/>"+
"        <input name=\"TableName\" desc=\"The name of the table to retrieve relationship information from.\" />"+
"  </rsb:info>"+
"  <rsb:check attr=\"_input.TableName\">"+
"    <rsb:else>"+
"      <rsb:throw code=\"500\" desc=\"Please specify the table to return relationship information from.\"/>"+
"    </rsb:else>"+
"  </rsb:check>"+
"  <rsb:set attr=\"objectname\" value=\"[_input.TableName]\"/>"+
"  \t<rsb:set attr=operationname value=\"salesforceDescribeObject\"/>"+
"    <rsb:call op=\"salesforceadoExecuteOperation\" output=\"out\">"+
"    <rsb:first>"+
"      <rsb:enum attr=\"out.sf:childrelationships_relationshipname\">"+
"        <rsb:set attr=\"myout.relationshipname\" value=\"[out.sf:childrelationships_relationshipname#[_index]]\"/>"+
"        <rsb:set attr=\"myout.field\" value=\"[out.sf:childrelationships_field#[_index]]\"/>"+
"        <rsb:set attr=\"myout.childsobject\" value=\"[out.sf:childrelationships_childsobject#[_index]]\"/>"+
"        <rsb:set attr=\"myout.deprecatedandhidden\" value=\"[out.sf:childrelationships_deprecatedandhidden#[_index]]\"/>"+
"        <rsb:set attr=\"myout.cascadedelete\" value=\"[out.sf:childrelationships_cascadedelete#[_index]]\"/>"+
"        <rsb:set attr=\"myout.parentobject\" value=\"[_input.tablename]\"/>"+
"        <rsb:push item=\"myout\"/>"+
"      </rsb:enum>"+
"    </rsb:first>"+
"  </rsb:call>"+
"  </rsb:script>");
      // This shows the pattern shared by the job procedures. `JobId` is copied into `globalin.id`
      // and `globalin.operationname` is set to `salesforceAbortJob`. Then
      // `salesforceadoExecuteOperation` is called with `globalin` as input and `out` as output.
      // The map `"* = sf:*"` copies `out` into `data`, pairing each name in `data` with its
      // `sf:`-prefixed name in `out`. When `data.id` is present, it is also copied to
      // `data.JobID`, so both the `ID` and `JobID` outputs declared above carry the job id before
      // `data` is pushed.
      catalog.put("ABORTJOB.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"AbortJob\" description=\"Aborts a Salesforce job.\">"+
"    <input name=\"JobId\"                    description=\"Id of the job being aborted.\" required=\"true\" />"+
"        <output name=\"ID\"                      desc=\"The Id of the job.\"/>"+
" \t<output name=\"JobID\"                   desc=\"The Id of the job.\"/>"+
"     <output name=\"ObjectName\"              desc=\"The name of the object to be used with the job.\"/>"+
"    <output name=\"Operation\"               desc=\"The operation for the job. For example, delete, insert, query, upsert, update, or hardDelete.\"/>"+
"      <output name=\"ApiVersion\"              desc=\"The API version of the job set in the URI when the job was created. The earliest supported version is 17.0.\"/>"+
"     <output name=\"ApexProcessingTime\"      desc=\"The number of milliseconds taken to process triggers and other processes related to the job data. This is the sum of the equivalent times in all batches in the job. This does not include the time used for processing asynchronous and batch Apex operations. If there are no triggers, the value is 0. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"ApiActiveProcessingTime\" desc=\"The number of milliseconds taken to actively process the job. This value includes ApexProcessingTime, but not the time the job waited in the queue to be processed or the time required for serialization and deserialization. This is the sum of the equivalent times in all batches in the job. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"AssignmentRuleId\"        desc=\"The Id of a specific assignment rule to run for a case or a lead. The assignment rule can be active or inactive.\"/>"+
"     <output name=\"ConcurrencyMode\"         desc=\"The concurrency mode for the job. The valid values are: parallel and serial.\"/>"+
"     <output name=\"ContentType\"             desc=\"The content type for the job. The valid values are: CSV, XML, ZIP_CSV, and ZIP_XML.\"/>"+
"     <output name=\"CreatedById\"             desc=\"Id of the user who created the job.\"/>"+
"     <output name=\"CreatedDate\"             desc=\"Date the job was created.\"/>"+
"     <output name=\"ExternalIdFieldName\"     desc=\"The name of the external Id field for an upsert. \"/>"+
"     <output name=\"NumberBatchesCompleted\"  desc=\"The number of batches that have been completed for this job.\"/>"+
"     <output name=\"NumberBatchesQueued\"     desc=\"The number of batches queued for this job. \"/>"+
"     <output name=\"NumberBatchesFailed\"     desc=\"The number of batches that have failed for this job. \"/>"+
"     <output name=\"NumberBatchesInProgress\" desc=\"The number of batches that are in progress for this job. \"/>"+
"     <output name=\"NumberBatchesTotal\"      desc=\"The number of total batches currently in the job. This value increases as more batches are added to the job. When the jobstate is Closed or Failed, this number represents the final total. The job is complete when NumberBatchesTotal equals the sum of NumberBatchesCompleted and NumberBatchesFailed.\"/>"+
"     <output name=\"NumberRecordsFailed\"     desc=\"The number of records that were not processed successfully in this job. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"NumberRecordsProcessed\"  desc=\"The number of records already processed. This number increases as more batches are processed.\"/>"+
"     <output name=\"NumberRetries\"           desc=\"The number of times that Salesforce attempted to save the results of an operation. The repeated attempts are due to a problem, such as a lock contention.\"/>"+
"     <output name=\"State\"                   desc=\"The state of the job. For example, Open, Closed, Aborted, or Failed.\"/>"+
"     <output name=\"SystemModStamp\"          desc=\"Date and time in the UTC time zone when the job finished.\"/>"+
"     <output name=\"TotalProcessingTime\"     desc=\"The number of milliseconds taken to process the job. This is the sum of the total processing times for all batches in the job. See also ApexProcessingTime and ApiActiveProcessingTime. This field is available in API version 19.0 and later.\"/>"+
" \t  </rsb:info>"+
"\t      <rsb:set item=globalin attr=id              value=\"[_input.JobId]\" />"+
"\t\t<rsb:set attr=globalin.operationname        value=\"salesforceAbortJob\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" input=globalin output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"\t<rsb:check attr=\"data.id\">"+
"\t  <rsb:set attr=\"data.JobID\" value=\"[data.id]\"/>"+
"\t</rsb:check>"+
"    <rsb:push item=data />"+
"  </rsb:call>"+
"</rsb:script>");
      // Follows the same steps as the abort-job script, differing only in title, input wording and
      // the operation name `salesforceCloseJob`. A change to the shared steps (the `globalin`
      // fields, the map or the `JobID` copy) needs to be made in each job script to keep their
      // outputs alike.
      catalog.put("CLOSEJOB.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"CloseJob\" description=\"Closes a Salesforce job.\">"+
"    <input name=\"JobId\"                    description=\"Id of the job being closed.\" required=\"true\" />"+
"        <output name=\"ID\"                      desc=\"The Id of the job.\"/>"+
" \t<output name=\"JobID\"                   desc=\"The Id of the job.\"/>"+
"     <output name=\"ObjectName\"              desc=\"The name of the object to be used with the job.\"/>"+
"    <output name=\"Operation\"               desc=\"The operation for the job. For example, delete, insert, query, upsert, update, or hardDelete.\"/>"+
"      <output name=\"ApiVersion\"              desc=\"The API version of the job set in the URI when the job was created. The earliest supported version is 17.0.\"/>"+
"     <output name=\"ApexProcessingTime\"      desc=\"The number of milliseconds taken to process triggers and other processes related to the job data. This is the sum of the equivalent times in all batches in the job. This does not include the time used for processing asynchronous and batch Apex operations. If there are no triggers, the value is 0. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"ApiActiveProcessingTime\" desc=\"The number of milliseconds taken to actively process the job. This value includes ApexProcessingTime, but does not include the time the job waited in the queue to be processed or the time required for serialization and deserialization. This is the sum of the equivalent times in all batches in the job. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"AssignmentRuleId\"        desc=\"The Id of a specific assignment rule to run for a case or a lead. The assignment rule can be active or inactive.\"/>"+
"     <output name=\"ConcurrencyMode\"         desc=\"The concurrency mode for the job. The valid values are: parallel and serial.\"/>"+
"     <output name=\"ContentType\"             desc=\"The content type for the job. The valid values are: CSV, XML, ZIP_CSV, and ZIP_XML.\"/>"+
"     <output name=\"CreatedById\"             desc=\"Id of the user who created the job.\"/>"+
"     <output name=\"CreatedDate\"             desc=\"Date the job was created.\"/>"+
"     <output name=\"ExternalIdFieldName\"     desc=\"The name of the external Id field for an upsert. \"/>"+
"     <output name=\"NumberBatchesCompleted\"  desc=\"The number of batches that have been completed for this job.\"/>"+
"     <output name=\"NumberBatchesQueued\"     desc=\"The number of batches queued for this job. \"/>"+
"     <output name=\"NumberBatchesFailed\"     desc=\"The number of batches that have failed for this job. \"/>"+
"     <output name=\"NumberBatchesInProgress\" desc=\"The number of batches that are in progress for this job. \"/>"+
"     <output name=\"NumberBatchesTotal\"      desc=\"The number of total batches currently in the job. This value increases as more batches are added to the job. When the jobstate is Closed or Failed, this number represents the final total. The job is complete when NumberBatchesTotal equals the sum of NumberBatchesCompleted and NumberBatchesFailed.\"/>"+
"     <output name=\"NumberRecordsFailed\"     desc=\"The number of records that were not processed successfully in this job. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"NumberRecordsProcessed\"  desc=\"The number of records already processed. This number increases as more batches are processed.\"/>"+
"     <output name=\"NumberRetries\"           desc=\"The number of times that Salesforce attempted to save the results of an operation. The repeated attempts are due to a problem, such as a lock contention.\"/>"+
"     <output name=\"State\"                   desc=\"The state of the job. For example, Open, Closed, Aborted, or Failed.\"/>"+
"     <output name=\"SystemModStamp\"          desc=\"Date and time in the UTC time zone when the job finished.\"/>"+
"     <output name=\"TotalProcessingTime\"     desc=\"The number of milliseconds taken to process the job. This is the sum of the total processing times for all batches in the job. See also ApexProcessingTime and ApiActiveProcessingTime. This field is available in API version 19.0 and later.\"/>"+
" \t  </rsb:info>"+
"\t      <rsb:set item=globalin attr=id              value=\"[_input.JobId]\" />"+
"\t\t<rsb:set attr=globalin.operationname        value=\"salesforceCloseJob\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" input=globalin output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"\t<rsb:check attr=\"data.id\">"+
"\t  <rsb:set attr=\"data.JobID\" value=\"[data.id]\"/>"+
"\t</rsb:check>"+
"    <rsb:push item=data />"+
"  </rsb:call>"+
"</rsb:script>");
      // Copies two inputs into `globalin`: `JobId` as `id` and `Aggregate` as `aggregate`. It then
      // runs `salesforceCreateBatch` through `salesforceadoExecuteOperation`. Unlike the job
      // scripts, it has no step copying `data.id` to another name, so the batch id appears only
      // under `ID`.
      catalog.put("CREATEBATCH.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"CreateBatch\" description=\"Creates a Salesforce batch.\">"+
"    <input name=\"JobId\"                       description=\"Id of the job the batch is being added to.\" required=\"true\" />"+
"    <input name=\"Aggregate\"                   description=\"The XML aggregate of objects being added.\"  required=\"true\" />"+
"        <output name=\"ID\"                         desc=\"The Id of the batch.\"/>"+
"     <output name=\"ApexProcessingTime\"         desc=\"The number of milliseconds taken to process triggers and other processes related to the batch data. If there are no triggers, the value is 0. This does not include the time used for processing asynchronous and batch Apex operations. See also ApiActiveProcessingTime and TotalProcessingTime. This field is available in API version 19.0 and later.\"/>"+
"    <output name=\"ApiActiveProcessingTime\"    desc=\"The number of milliseconds taken to actively process the batch. This value includes ApexProcessingTime, but not the time the batch waited in the queue to be processed or the time required for serialization and deserialization. See also TotalProcessingTime. This field is available in API version 19.0 and later.\"/>"+
"      <output name=\"CreatedDate\"                desc=\"The date and time in the UTC time zone when the batch was created. This is not the time processing began, but the time the batch was added to the job.\"/>"+
"     <output name=\"NumberRecordsFailed\"        desc=\"The unique, 18 character Id for the job associated with this batch.\"/>"+
"     <output name=\"NumberRecordsProcessed\"     desc=\"The number of records processed in this batch at the time the request was sent. This number increases as more batches are processed. \"/>"+
"     <output name=\"State\"                      desc=\"The current state of processing for the batch. For instance, Queued, InProgress, Completed, Failed, or Not Processed.\"/>"+
"     <output name=\"StateMessage\"               desc=\"Contains details about the state. For example, if the state value is Failed, this field contains the reasons for failure. If there are multiple failures, the message may be truncated. If so, fix the known errors and resubmit the batch: Even if the batch failed, some records could have been completed successfully.\"/>"+
"    <output name=\"SystemModstamp\"             desc=\"The date and time in the UTC time zone that processing ended. This is only valid when the state is Completed.\"/>"+
"     <output name=\"TotalProcessingTime\"        desc=\"The number of milliseconds taken to process the batch. This excludes the time the batch waited in the queue to be processed. See also ApexProcessingTime and ApiActiveProcessingTime. This field is available in API version 19.0 and later.\"/>"+
" \t  </rsb:info>"+
"\t    <rsb:set item=globalin attr=id              value=\"[_input.JobId]\" />"+
"\t  <rsb:set item=globalin attr=aggregate       value=\"[_input.Aggregate]\" />"+
"\t  <rsb:set attr=globalin.operationname        value=\"salesforceCreateBatch\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" input=globalin output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"    <rsb:push item=data />"+
"  </rsb:call>"+
"</rsb:script>");
      // Copies `ObjectName`, `Action` and `ConcurrencyMode` into `globalin`. `ConcurrencyMode`
      // declares Parallel as its default. `externalidcolumn` is added only inside an `rsb:check`,
      // so `globalin` carries it only when the caller supplies `ExternalIdColumn`. It then runs
      // `salesforceCreateJob` and, like the other job scripts, maps `sf:` names into `data` and
      // mirrors `data.id` into `data.JobID` before pushing.
      catalog.put("CREATEJOB.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"CreateJob\" description=\"Add a Salesforce object entry.\">"+
"    <input name=\"ObjectName\"               description=\"Name of the object to be used for the job (i.e., Account, Campaign, Event, etc.)\" required=\"true\" />"+
"    <input name=\"Action\"                   description=\"Type of action to use in the job. For example, insert, update, upsert, or delete.\" required=\"true\" />"+
"    <input name=\"ConcurrencyMode\"          description=\"The concurrency mode for the job. The valid values are Parallel or Serial. Parallel: Process batches in parallel mode. This is the default value. Serial: Process batches in serial mode. Processing in parallel can cause database contention. When this is severe, the job may fail. If you experience this issue, submit the job with serial concurrency mode. This guarantees that batches are processed one at a time. Note that using this option may significantly increase the processing time for a job.\" values=\"Parallel,Serial\" default=\"Parallel\" />"+
"    <input name=\"ExternalIdColumn\"         description=\"Specifies the external Id column to use if performing an upsert.\" />"+
"        <output name=\"ID\"                      desc=\"The Id of the job created.\"/>"+
"     <output name=\"JobID\"                   desc=\"The Id of the job.\"/>"+
"     <output name=\"ObjectName\"              desc=\"The name of the object to be used with the job.\"/>"+
"    <output name=\"Operation\"               desc=\"The operation for the job. For example, delete, insert, query, upsert, update, or hardDelete.\"/>"+
"      <output name=\"ApiVersion\"              desc=\"The API version of the job set in the URI when the job was created. The earliest supported version is 17.0.\"/>"+
"     <output name=\"ApexProcessingTime\"      desc=\"The number of milliseconds taken to process triggers and other processes related to the job data. This is the sum of the equivalent times in all batches in the job. This does not include the time used for processing asynchronous and batch Apex operations. If there are no triggers, the value is 0. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"ApiActiveProcessingTime\" desc=\"The number of milliseconds taken to actively process the job. This value includes ApexProcessingTime but not the time the job waited in the queue to be processed or the time required for serialization and deserialization. This is the sum of the equivalent times in all batches in the job. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"AssignmentRuleId\"        desc=\"The Id of a specific assignment rule to run for a case or a lead. The assignment rule can be active or inactive.\"/>"+
"     <output name=\"ConcurrencyMode\"         desc=\"The concurrency mode for the job. The valid values are: parallel and serial.\"/>"+
"     <output name=\"ContentType\"             desc=\"The content type for the job. The valid values are: CSV, XML, ZIP_CSV, and ZIP_XML.\"/>"+
"     <output name=\"CreatedById\"             desc=\"Id of the user who created the job.\"/>"+
"     <output name=\"CreatedDate\"             desc=\"Date the job was created.\"/>"+
"     <output name=\"ExternalIdFieldName\"     desc=\"The name of the external Id field for an upsert. \"/>"+
"     <output name=\"NumberBatchesCompleted\"  desc=\"The number of batches that have been completed for this job.\"/>"+
"     <output name=\"NumberBatchesQueued\"     desc=\"The number of batches queued for this job. \"/>"+
"     <output name=\"NumberBatchesFailed\"     desc=\"The number of batches that have failed for this job. \"/>"+
"     <output name=\"NumberBatchesInProgress\" desc=\"The number of batches that are in progress for this job. \"/>"+
"     <output name=\"NumberBatchesTotal\"      desc=\"The number of total batches currently in the job. This value increases as more batches are added to the job. When the jobstate is Closed or Failed, this number represents the final total. The job is complete when NumberBatchesTotal equals the sum of NumberBatchesCompleted and NumberBatchesFailed.\"/>"+
"     <output name=\"NumberRecordsFailed\"     desc=\"The number of records that were not processed successfully in this job. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"NumberRecordsProcessed\"  desc=\"The number of records already processed. This number increases as more batches are processed.\"/>"+
"     <output name=\"NumberRetries\"           desc=\"The number of times that Salesforce attempted to save the results of an operation. The repeated attempts are due to a problem, such as a lock contention.\"/>"+
"     <output name=\"State\"                   desc=\"The state of the job. For example, Open, Closed, Aborted, or Failed.\"/>"+
"     <output name=\"SystemModStamp\"          desc=\"Date and time in the UTC time zone when the job finished.\"/>"+
"     <output name=\"TotalProcessingTime\"     desc=\"The number of milliseconds taken to process the job. This is the sum of the total processing times for all batches in the job. See also ApexProcessingTime and ApiActiveProcessingTime. This field is available in API version 19.0 and later.\"/>"+
" \t  </rsb:info>"+
"\t    <rsb:set item=globalin attr=objectname      value=\"[_input.ObjectName]\" />"+
"  <rsb:set item=globalin attr=action          value=\"[_input.Action]\" />"+
"  <rsb:set item=globalin attr=concurrencymode value=\"[_input.ConcurrencyMode]\" />"+
"  <rsb:check attr=\"_input.ExternalIdColumn\">"+
"    <rsb:set item=globalin attr=externalidcolumn value=\"[_input.ExternalIdColumn]\" />"+
"  </rsb:check>"+
"\t  <rsb:set attr=globalin.operationname        value=\"salesforceCreateJob\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" input=globalin output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"\t<rsb:check attr=\"data.id\">"+
"\t  <rsb:set attr=\"data.JobID\" value=\"[data.id]\"/>"+
"\t</rsb:check>"+
"    <rsb:push item=data />"+
"  </rsb:call>"+
"</rsb:script>");
      // Declares `TableName` and `SOQL` as required and `TableDescription` as optional. It calls
      // `salesforceadoCreateSchema` directly, with no `operationname`, and pushes its result as
      // is. The declared outputs are `Result` and `SchemaFile`.
      catalog.put("CREATESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified SOQL query.\">"+
"    <input name=\"TableName\"       desc=\"The name of the table for which to create a schema.\" required=\"True\"/>"+
"    <input name=\"SOQL\"             desc=\"The SOQL query to issue to Salesforce.\" required=\"True\"/>"+
"    <input name=\"TableDescription\" desc=\"An optional description of the table.\"/>"+
"    <output name=\"Result\"      desc=\"Returns Success or Failure.\"/>"+
"    <output name=\"SchemaFile\"  desc=\"The generated schema file.\"/>"+
"  </rsb:info>"+
"  <rsb:call op=\"salesforceadoCreateSchema\">"+
"    <rsb:push/>"+
"  </rsb:call>"+
"</rsb:script>");
      // Sets `operationname` to `salesforceadoDownloadAttachment` and calls
      // `salesforceadoExecuteOperation` without an input attribute. It pushes `out` as is, with no
      // `sf:` map step, unlike the job and batch scripts. The descriptions say that leaving out
      // both `Id` and `Name` selects every attachment of `ObjectId`.
      catalog.put("DOWNLOADATTACHMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"\t<rsb:info title=\"Download Attachment\" description=\"Downloads the attachment or attachments associated with a specific entity in Salesforce.\">"+
"\t\t\t<input name=\"ObjectId\" description=\"The Id of the object to download attachments for.\" required=\"true\" />"+
"     <input name=\"Id\" description=\"The Id of the attachment to download. If neither Name nor Id are specified, all attachments will be downloaded.\" />"+
"     <input name=\"Name\" description=\"The name of the attachment to download. If neither Name nor Id are specified, all attachments will be downloaded.\" />"+
" \t\t<input name=\"LocalPath\" description=\"The local path to save the files to. If no path is specified, the current execution path is used.\" />"+
" \t\t\t<output name=\"FileName\" desc=\"The name of the downloaded file.\"/>"+
" \t\t<output name=\"FullPath\" desc=\"The full path (including name) of the downloaded file.\"/>"+
" \t\t</rsb:info>"+
"\t\t<rsb:set attr=operationname value=\"salesforceadoDownloadAttachment\"/>"+
"\t\t<rsb:call op=\"salesforceadoExecuteOperation\" output=\"out\">"+
"\t\t<rsb:push item=out />"+
"\t</rsb:call>"+
"\t</rsb:script>");
      // Fills `globalin.jobid` and `globalin.batchid` from the inputs `_input.JobID` and
      // `_input.BatchID`. It then runs `salesforceGetBatch` and maps the `sf:` names of `out` into
      // `data` before pushing.
      catalog.put("GETBATCH.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"GetBatch\" description=\"Gets information about a Salesforce batch.\">"+
"    <input name=\"JobId\"                       description=\"Id of the job the batch is associated with.\" required=\"true\" />"+
"    <input name=\"BatchId\"                     description=\"Id of the batch being retrieved.\" required=\"true\" />"+
"        <output name=\"ID\"                         desc=\"The Id of the batch.\"/>"+
"     <output name=\"ApexProcessingTime\"         desc=\"The number of milliseconds taken to process triggers and other processes related to the batch data. If there are no triggers, the value is 0. This does not include the time used for processing asynchronous and batch Apex operations. See also ApiActiveProcessingTime and TotalProcessingTime. This field is available in API version 19.0 and later.\"/>"+
"    <output name=\"ApiActiveProcessingTime\"    desc=\"The number of milliseconds taken to actively process the batch. This value includes ApexProcessingTime but not the time the batch waited in the queue to be processed or the time required for serialization and deserialization. See also TotalProcessingTime. This field is available in API version 19.0 and later.\"/>"+
"      <output name=\"CreatedDate\"                desc=\"The date and time in the UTC time zone when the batch was created. This is not the time processing began, but the time the batch was added to the job.\"/>"+
"     <output name=\"NumberRecordsFailed\"        desc=\"The unique, 18-character Id for the job associated with this batch.\"/>"+
"     <output name=\"NumberRecordsProcessed\"     desc=\"The number of records processed in this batch at the time the request was sent. This number increases as more batches are processed. \"/>"+
"     <output name=\"State\"                      desc=\"The current state of processing for the batch. For instance, Queued, InProgress, Completed, Failed, or Not Processed.\"/>"+
"     <output name=\"StateMessage\"               desc=\"Contains details about the state. For example, if the state value is Failed, this field contains the reasons for failure. If there are multiple failures, the message may be truncated. If so, fix the known errors and resubmit the batch. Even if the batch failed, some records could have been completed successfully.\"/>"+
"    <output name=\"SystemModstamp\"             desc=\"The date and time in the UTC time zone that processing ended. This is only valid when the state is Completed.\"/>"+
"     <output name=\"TotalProcessingTime\"        desc=\"The number of milliseconds taken to process the batch. This excludes the time the batch waited in the queue to be processed. See also ApexProcessingTime and ApiActiveProcessingTime. This field is available in API version 19.0 and later.\"/>"+
" \t  </rsb:info>"+
"\t    <rsb:set item=globalin attr=jobid           value=\"[_input.JobID]\" />"+
"\t  <rsb:set item=globalin attr=batchid         value=\"[_input.BatchID]\" />"+
"  <rsb:set attr=globalin.operationname        value=\"salesforceGetBatch\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" input=globalin output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"    <rsb:push item=data />"+
"  </rsb:call>"+
"</rsb:script>");
      // Uses the same two ids and the same `globalin` steps as the batch lookup, but with the
      // operation `salesforceGetBatchResults`. Its declared outputs are per-record result fields:
      // `ID`, `Created`, `Success` and the `Errors_*` columns.
      catalog.put("GETBATCHRESULTS.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"GetBatchResults\" description=\"Gets the results of a Salesforce batch.\">"+
"    <input name=\"JobId\"                       description=\"Id of the job the batch is associated with.\" required=\"true\" />"+
"    <input name=\"BatchId\"                     description=\"Id of the batch being retrieved.\" required=\"true\" />"+
"        <output name=\"ID\"                         desc=\"The Id of the result.\"/>"+
"     <output name=\"Created\"                    desc=\"Boolean indicating whether or not the result was created.\"/>"+
"    <output name=\"Success\"                    desc=\"Boolean indicating whether or not the result was a success.\"/>"+
"      <output name=\"Errors_Fields\"              desc=\"Fields that resulted in an error.\"/>"+
"     <output name=\"Errors_Message\"             desc=\"Error message returned.\"/>"+
"     <output name=\"Errors_StatusCode\"          desc=\"The status code for the error.\"/>"+
" \t  </rsb:info>"+
"\t    <rsb:set item=globalin attr=jobid           value=\"[_input.JobID]\" />"+
"\t  <rsb:set item=globalin attr=batchid         value=\"[_input.BatchID]\" />"+
"  <rsb:set attr=globalin.operationname        value=\"salesforceGetBatchResults\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" input=globalin output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"    <rsb:push item=data />"+
"  </rsb:call>"+
"</rsb:script>");
      // Sets `operationname` to `salesforceGetCustomReport` and maps `out` into `mappedout` with
      // `"* = sf:*"`. The only declared output is the wildcard `*`, so the pushed columns depend
      // on the report rather than on a fixed list.
      catalog.put("GETCUSTOMREPORT.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"GetCustomReport\" description=\"Get the custom report by report Id.\">"+
"    <input  name='reportId'  desc='The ID of the report.' required='true'/>"+
"    <input  name='reportUrl' desc='The base url of the report, like: https://na2.salesforce.com/' />"+
"    <output name='*'        desc='Output the records in report.' />"+
"  </rsb:info>"+
"  <rsb:set attr=\"operationname\" value=\"salesforceGetCustomReport\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" output=\"out\">"+
"    <rsb:map from=\"out\" to=\"mappedout\" map=\"* = sf:*\"/>"+
"    <rsb:push item=\"mappedout\" />"+
"  </rsb:call>"+
"</rsb:script>");
      catalog.put("GETJOB.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"GetJob\" description=\"Gets information about a Salesforce job.\">"+
"    <input name=\"JobId\"                    description=\"Id of the job being retrieved.\" required=\"true\" />"+
"        <output name=\"ID\"                      desc=\"The Id of the job.\"/>"+
" \t<output name=\"JobID\"                   desc=\"The Id of the job.\"/>"+
"     <output name=\"ObjectName\"              desc=\"The name of the object to be used with the job.\"/>"+
"    <output name=\"Operation\"               desc=\"The operation for the job. For example, delete, insert, query, upsert, update, or hardDelete.\"/>"+
"      <output name=\"ApiVersion\"              desc=\"The API version of the job set in the URI when the job was created. The earliest supported version is 17.0.\"/>"+
"     <output name=\"ApexProcessingTime\"      desc=\"The number of milliseconds taken to process triggers and other processes related to the job data. This is the sum of the equivalent times in all batches in the job. This does not include the time used for processing asynchronous and batch Apex operations. If there are no triggers, the value is 0. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"ApiActiveProcessingTime\" desc=\"The number of milliseconds taken to actively process the job. This value includes ApexProcessingTime but not the time the job waited in the queue to be processed or the time required for serialization and deserialization. This is the sum of the equivalent times in all batches in the job. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"AssignmentRuleId\"        desc=\"The Id of a specific assignment rule to run for a case or a lead. The assignment rule can be active or inactive.\"/>"+
"     <output name=\"ConcurrencyMode\"         desc=\"The concurrency mode for the job. The valid values are: parallel and serial.\"/>"+
"     <output name=\"ContentType\"             desc=\"The content type for the job. The valid values are: CSV, XML, ZIP_CSV, and ZIP_XML.\"/>"+
"     <output name=\"CreatedById\"             desc=\"Id of the user who created the job.\"/>"+
"     <output name=\"CreatedDate\"             desc=\"Date the job was created.\"/>"+
"     <output name=\"ExternalIdFieldName\"     desc=\"The name of the external Id field for an upsert. \"/>"+
"     <output name=\"NumberBatchesCompleted\"  desc=\"The number of batches that have been completed for this job.\"/>"+
"     <output name=\"NumberBatchesQueued\"     desc=\"The number of batches queued for this job. \"/>"+
"     <output name=\"NumberBatchesFailed\"     desc=\"The number of batches that have failed for this job. \"/>"+
"     <output name=\"NumberBatchesInProgress\" desc=\"The number of batches that are in progress for this job. \"/>"+
"     <output name=\"NumberBatchesTotal\"      desc=\"The number of total batches currently in the job. This value increases as more batches are added to the job. When the jobstate is Closed or Failed, this number represents the final total. The job is complete when NumberBatchesTotal equals the sum of NumberBatchesCompleted and NumberBatchesFailed.\"/>"+
"     <output name=\"NumberRecordsFailed\"     desc=\"The number of records that were not processed successfully in this job. This field is available in API version 19.0 and later.\"/>"+
"     <output name=\"NumberRecordsProcessed\"  desc=\"The number of records already processed. This number increases as more batches are processed.\"/>"+
"     <output name=\"NumberRetries\"           desc=\"The number of times that Salesforce attempted to save the results of an operation. The repeated attempts are due to a problem, such as a lock contention.\"/>"+
"     <output name=\"State\"                   desc=\"The state of the job. For example, Open, Closed, Aborted, or Failed.\"/>"+
"     <output name=\"SystemModStamp\"          desc=\"Date and time in the UTC time zone when the job finished.\"/>"+
"     <output name=\"TotalProcessingTime\"     desc=\"The number of milliseconds taken to process the job. This is the sum of the total processing times for all batches in the job. See also ApexProcessingTime and ApiActiveProcessingTime. This field is available in API version 19.0 and later.\"/>"+
" \t  </rsb:info>"+
"\t      <rsb:set item=globalin attr=id              value=\"[_input.JobId]\" />"+
"\t\t<rsb:set attr=globalin.operationname        value=\"salesforceGetJob\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" input=globalin output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"\t<rsb:check attr=\"data.id\">"+
"\t  <rsb:set attr=\"data.JobID\" value=\"[data.id]\"/>"+
"\t</rsb:check>"+
"    <rsb:push item=data />"+
"  </rsb:call>"+
"</rsb:script>");
      // Sets `OperationName` to `salesforceAuth`, calls `salesforceadoExecuteOperation`, and maps
      // the `sf:` names of `out` into `data`. Inside the call it also writes `[OAuthServerUrl]` to
      // `_connection._persist_OAuthServerUrl`, which the other scripts shown here never set.
      // `Authmode` accepts APP or WEB, defaults to APP, and the Web mode is described as needing
      // the `Verifier` input.
      catalog.put("GETOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"\t  <rsb:info title=\"GetOAuthAccessToken\" description=\"If using a Windows application, set Authmode to App. If using a Web app, set Authmode to Web and specify the Verifier obtained by GetOAuthAuthorizationUrl.\">"+
"    <input name=\"Authmode\"           desc=\"The type of authentication mode to use. Select App for getting authentication tokens via a desktop app. Select Web for getting authentication tokens via a Web app.\" values=\"APP,WEB\" default=\"APP\"/>"+
"\t    <input name=\"Verifier\"           desc=\"The verifier token returned by Salesforce after using the URL obtained with GetOAuthAuthorizationUrl.\"/>"+
"    <input name=\"Scope\"              desc=\"A space-separated scope of permissions you need the app to have access to. The available values are api, chatter_api, full, id, refresh_token, visualforce, and web. For details, refer to: http://help.salesforce.com/help/doc/en/remoteaccess_oauth_scopes.htm.\"/>"+
"    <input name=\"CallbackUrl\"        desc=\"The page to return the Salesforce app after authentication has been completed.\"/>"+
"    <input name=\"Api_Version\"        desc=\"The API version you would like to authenticate to.\" default=\"21.0\"/>"+
"    <input name=\"SessionTimeout\"     desc=\"This is the Session Timeout defined in the Salesforce Security Controls in minutes.\" values=\"15, 30, 60, 120, 240, 480, 720\" default=\"120\"/>"+
"          <output name=\"Scope\"             desc=\"The scope of permissions for the app.\" />"+
"    <output name=\"Instance_Url\"      desc=\"The instance URL being used by the app.\" />"+
"    <output name=\"Id\"                desc=\"The Id associated with the OAuth token.\" />"+
"    <output name=\"Issued_At\"         desc=\"When the token was issued at.\" />"+
"    <output name=\"Signature\"         desc=\"A signature for the OAuth token.\" />"+
"    <output name=\"OAuthServerUrl\"    desc=\"The OAuth server URL.\" />"+
"    <output name=\"OAuthRefreshToken\" desc='A token that may be used to obtain a new access token.'/>"+
"    <output name=\"OAuthAccessToken\"  desc=\"The OAuth access token.\"/>"+
"    <output name=\"ExpiresIn\"         desc='The remaining lifetime on the access token. A -1 denotes that it will not expire.'/>"+
"  </rsb:info>"+
"\t  <rsb:set attr=\"OperationName\" value=\"salesforceAuth\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"    <rsb:set attr='_connection._persist_OAuthServerUrl' value='[OAuthServerUrl]'/>"+
"    <rsb:push item=\"data\"/>"+
"  </rsb:call>"+
"  </rsb:script>");
      // Sets `OperationName` to `salesforceGetUserAuthorizationURL` and pushes the mapped `data`,
      // whose declared output is `Url`. `CallbackUrl` is required. `Grant_Type` takes Implicit or
      // Code, and its description says Code needs a follow-up call to the access-token procedure.
      catalog.put("GETOAUTHAUTHORIZATIONURL.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"\t  <rsb:info title=\"GetOAuthAuthorizationUrl\" description=\"Gets the authorization URL that must be opened separately by the user to grant access to your application. Only needed when developing Web apps.\">"+
"    <input name=\"CallbackUrl\" desc=\"The page to return the user after authorization is complete.\" required=\"true\"/>"+
"    <input name=\"Scope\"       desc=\"A space-separated scope of permissions you need the app to have access to. The available values are api, chatter_api, full, id, refresh_token, visualforce, web. For more details, refer to: http://help.salesforce.com/help/doc/en/remoteaccess_oauth_scopes.htm.\"/>"+
"    <input name=\"Grant_Type\"  desc=\"The type of authorization to be granted for your app. If this is set to code, the stored procedure will return an authorization URL containing the verifier code in a query string parameter, which you will need to submit back with the &rpgsp-getoauthaccesstoken; stored procedure. Implicit will cause the OAuth access token to be returned directly in the URL.\" values=\"Implicit,Code\"/>"+
"        <output name=\"Url\" desc=\"The authorization url.\"/>"+
"  </rsb:info>"+
"\t  <rsb:set attr=\"OperationName\" value=\"salesforceGetUserAuthorizationURL\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"    <rsb:push item=\"data\"/>"+
"  </rsb:call>"+
"  </rsb:script>");
      // Takes no inputs. It puts only `operationname` (`salesforceGetUserInfo`) into `globalin`,
      // calls `salesforceadoExecuteOperation` with that input, and pushes the `sf:`-mapped `data`
      // holding the user and organization fields declared above.
      catalog.put("GETUSERINFORMATION.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"GetUserInformation\" description=\"Retrieves personal information for the user associated with the current session.\">"+
"    <output name=\"AccessibilityMode\" desc=\"Available in API version 7.0 and later. Indicates whether user interface modifications for the visually impaired are on (true) or off (false). The modifications facilitate the use of screen readers, such as JAWS.\" />"+
"    <output name=\"CurrencySymbol\" desc=\"Currency symbol to use for displaying currency values. Applicable only when OrganizationMultiCurrency is false.\" />"+
"    <output name=\"OrganizationId\" desc=\"Id of the organization. Allows third-party tools to uniquely identify individual organizations in Salesforce, which is useful for retrieving billing or organization-wide setup information.\" />"+
"    <output name=\"OrganizationMultiCurrency\" desc=\"Indicates whether the user's organization uses multiple currencies (true) or not (false).\" />"+
"    <output name=\"OrganizationName\" desc=\"Name of the user's organization or company.\" />"+
"    <output name=\"OrgDefaultCurrencyIsoCode\" desc=\"Default currency ISO code. Applicable only when OrganizationMultiCurrency is false. When the logged-in user creates any objects that have a currency ISO code, the API uses this currency ISO code if it is not explicitly specified in the create() call.\" />"+
"    <output name=\"ProfileID\" desc=\"Id of the profile associated with the role currently assigned to the user.\" />"+
"    <output name=\"RoleID\" desc=\"Role Id of the role currently assigned to the user.\" />"+
"    <output name=\"SessionSecondsValid\" desc=\"Number of seconds remaining until the user's session expires.\" />"+
"    <output name=\"UserDefaultCurrencyIsoCode\" desc=\"Default currency ISO code. Applicable only when OrganizationMultiCurrency is true. When the logged-in user creates any objects that have a currency ISO code, the API uses this currency ISO code if it is not explicitly specified in the create() call.\" />"+
"    <output name=\"UserEmail\" desc=\"The user's email address.\" />"+
"    <output name=\"UserFullName\" desc=\"The user's full name.\" />"+
"    <output name=\"UserID\" desc=\"The user's Id.\" />"+
"    <output name=\"UserLanguage\" desc=\"User's language, which controls the language for labels displayed in an application. String is 2-5 characters long. The first two characters are always an ISO language code. For example, fr or en. If the value is further qualified by country, then the string also has an underscore (_) and another ISO country code, for example US or UK. For example, the string for the United States is en_US, and the string for French Canadian is fr_CA.\" />"+
"    <output name=\"UserLocale\" desc=\"User's locale, which controls the formatting of dates and choice of symbols for currency. The first two characters are always an ISO language code; for example, fr or en. If the value is further qualified by country, then the string also has an underscore (_) and another ISO country code; for example, US or UK. For example, the string for the United States is en_US, and the string for French Canadian is fr_CA.\" />"+
"    <output name=\"UserName\" desc=\"User's login name.\" />"+
"    <output name=\"UserTimeZone\" desc=\"User's time zone.\" />"+
"    <output name=\"UserType\" desc=\"Type of user license assigned to the Profile associated with the user.\" />"+
"    <output name=\"UserUISkin\" desc=\"Available in API version 7.0 and later. Returns the value Theme2 if the user is using the newer user interface theme of the online application, labeled Salesforce. Returns Theme1 if the user is using the older user interface theme, labeled Salesforce Classic. In the online application, this look and feel setting is configurable from Setup by clicking Customize | User Interface.\" />"+
"\t  </rsb:info>"+
"\t    <rsb:set attr=globalin.operationname        value=\"salesforceGetUserInfo\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" input=globalin output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"    <rsb:push item=data />"+
"  </rsb:call>"+
"</rsb:script>");
      // Requires `OAuthRefreshToken` and offers `SessionTimeout` with a default of 120 minutes. It
      // sets `OperationName` to `salesforceRefreshSession` and pushes the mapped `data`.
      catalog.put("REFRESHOAUTHACCESSTOKEN.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"\t  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth token or session id after the session has expired.\">"+
"    <input name=\"OAuthRefreshToken\" desc=\"The refresh token returned when the OAuth Token was first created.\" required=\"true\"/>"+
"    <input name=\"SessionTimeout\" desc=\"This is the Session Timeout defined in the salesforce Security Controls in minutes.\" values=\"15, 30, 60, 120, 240, 480, 720\" default=\"120\"/>"+
"        <output name=\"Instance_Url\"  desc=\"Instance of Salesforce the OAuth token is valid for.\" />"+
"    <output name=\"OAuth_Token\"   desc=\"The OAuth token.\" />"+
"    <output name=\"Id\"            desc=\"Id associated with the OAuth Token.\" />"+
"    <output name=\"Issued_At\"     desc=\"When the OAuth Token was issued.\" />"+
"    <output name=\"Signature\"     desc=\"Signature of the OAuth Token.\" />"+
"    <output name=\"ExpiresIn\"     desc='The remaining lifetime on the access token. A -1 denotes that it will not expire.'/>"+
"  </rsb:info>"+
"\t  <rsb:set attr=\"OperationName\" value=\"salesforceRefreshSession\"/>"+
"  <rsb:call op=\"salesforceadoExecuteOperation\" output=\"out\">"+
"    <rsb:map from=\"out\" to=\"data\" map=\"* = sf:*\" />"+
"    <rsb:push item=\"data\"/>"+
"  </rsb:call>"+
"  </rsb:script>");
      // Calls `salesforceadoUploadAttachment` directly and pushes `out` as is. Per its input
      // descriptions, either `FullPath` or `Base64Data` supplies the content, and `FileName` is
      // needed when `Base64Data` is used.
      catalog.put("UPLOADATTACHMENT.RSB", "<rsb:script xmlns:rsb=\"http://www.belvomex.com/ns/rsbscript/2\">"+
"  <rsb:info title=\"Upload Attachment\" description=\"Uploads an attachment and associates it with an entity in Salesforce.\">"+
"      <input name=\"ObjectId\" description=\"The Id of the object to associate the uploaded document with.\" required=\"true\" />"+
"     <input name=\"FullPath\" description=\"The full path to the document to upload. If Base64Data is not specified, this input is required.\" />"+
"    <input name=\"Base64Data\" description=\"A string of data that will be used as the full contents of the file. This must be base-64 encoded. Required if FullPath is not specified.\" />"+
"    <input name=\"FileName\" description=\"The name you would like to give the attachment. If none is specified, the file name specified in the FullPath will be used. Required if Base64Data is specified.\"/>"+
"      <output name=\"Id\" desc=\"The Id of the uploaded attachment.\"/>"+
"  </rsb:info>"+
"    <rsb:call op=\"salesforceadoUploadAttachment\" output=\"out\">"+
"    <rsb:push item=out />"+
"  </rsb:call>"+
"  </rsb:script>");
  }
  
  /**
   * Private, so `forName` is the only place instances are made.
   */
  private ScriptCatalog() {
    // Gives every new instance a non-null empty table. A name missing from `catalogs` therefore
    // still yields a catalog where `getScript` returns null and `getScriptNames` returns an empty
    // array, instead of a `NullPointerException`.
    scripts = new Hashtable<String, String>();
  }
  
  /**
   * Returns the XML text stored under `name`, or null when there is none. The match ignores case
   * but needs the full key, extension included. For example, "sys_tables.rsd" becomes
   * "SYS_TABLES.RSD" and is found in the default catalog, while "sys_tables" is not.
   */
  public String getScript(String name) {
    // Starts as null, so every path that does not reach a successful lookup returns null.
    String result = null;

    // Null and empty names return null without touching the table. This check also keeps null away
    // from `Hashtable.containsKey`, which throws `NullPointerException` for a null key.
    if (name != null && name.length() > 0) {
      // The stored keys are all upper case, so the request is upper-cased with the default locale
      // to match them.
      String upper = name.toUpperCase();

      // A name absent from the table leaves `result` null. Present names always map to a non-null
      // string, since a `Hashtable` cannot hold null values.
      if (scripts.containsKey(upper)) {
        result = scripts.get(upper);
      }
    }

    // Returns either the stored text itself or null. There is no other outcome and nothing is
    // thrown for unknown names.
    return result;
  }
  
  /**
   * Delegates to `getScript`, so it follows the same rules: case is ignored, the extension is
   * required, and null or empty names give false.
   */
  public boolean hasScript(String name) {
    return getScript(name) != null;
  }
  
  /**
   * Lists the keys of this catalog's table in their stored upper-case form, extensions included.
   * The order is whatever the `Hashtable` enumeration yields, not the order of the puts in the
   * static block. For the default catalog the array holds 24 names; for an unknown catalog it is
   * empty.
   */
  public String[] getScriptNames() {
    // Raw `Enumeration`, so each element is cast to `String` below. This holds because every key
    // in these tables is a `String`.
    Enumeration keys = scripts.keys();
    // Sized from the table before enumerating. Since nothing writes to the tables after class
    // loading, the count and the enumerated keys agree.
    String[] names = new String[scripts.size()];

    // The index advances in step with the enumeration, so it stops exactly when the keys run out
    // and fills positions 0 to size-1.
    for (int i = 0; keys.hasMoreElements(); i++) {
      names[i] = (String)keys.nextElement();
    }

    // A new array on each call. Changing its elements does not alter the table or later results.
    return names;
  }
  
  /**
   * Shorthand for `forName("Salesforce")`, the only catalog the static block builds. It therefore
   * returns an instance reading that table.
   */
  public static ScriptCatalog getDefault() throws RsbException {
    // The mixed-case literal works because `forName` upper-cases it to "SALESFORCE", the key used
    // when registering the table.
    return forName("Salesforce");
  }
  
  /**
   * Returns a catalog for `name` regardless of whether the name is known. The name must not be
   * null, because `toUpperCase` is called on it first and a null name throws
   * `NullPointerException`. "salesforce" returns an instance sharing the 24-entry table. "Other"
   * returns an instance with its own empty table, where every lookup returns null.
   */
  public static ScriptCatalog forName(String name) throws RsbException {
    // Upper-cased to match the keys put into `catalogs`, so the catalog name is matched without
    // regard to case.
    String upper = name.toUpperCase();
    // Made before the lookup, so an unknown name still gets an instance backed by the
    // constructor's empty table.
    ScriptCatalog catalog = new ScriptCatalog();

    if (catalogs.containsKey(upper)) {
      // Replaces the empty table with the shared one from `catalogs`. The same table object is
      // used by every instance for this name and is not copied. The raw cast is needed because
      // `get` is applied to the typed outer map and assigned back to the typed field through a raw
      // type.
      catalog.scripts = ((Hashtable)catalogs.get(upper));
    }

    // Never null; callers tell known from unknown catalogs only by whether lookups succeed.
    return catalog;
  }

  /**
   * Same result as `hasScript` for every input, including false for null or empty names.
   */
  public boolean contains(String name) {
    return hasScript(name);
  }

  /**
   * Another alias of `hasScript`, with identical matching rules: case is ignored and the extension
   * is required.
   */
  public boolean exists(String name) {
    return hasScript(name);
  }
}
