package com.ralnoro.iquery.dataretrieval.convenience;

import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.QueryConnector;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.execution2.ResultSetInterface;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceFactory;
import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataItem;
import com.ralnoro.iquery.metadata.business.DataItemActionType;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSelectionFactory;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.Governing;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.business.Role;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.business.impl.AbstractBusinessModel;
import com.ralnoro.iquery.metadata.expr.ExpressionInterface;
import com.ralnoro.iquery.metadata.expr.ResourceScope;
import com.ralnoro.iquery.metadata.expr.iqtextparser.NodeParser;
import com.ralnoro.iquery.metadata.expr.iqtextparser.ParsedNode;
import com.ralnoro.iquery.metadata.expr.iqtextparser.ParsedNodeUtil;
import com.ralnoro.iquery.metadata.expr.iqtextparser.ParserUtil;
import com.ralnoro.iquery.metadata.expr.relational.ConditionalExpressionAdapter;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.OMAResourceFactory;
import com.ralnoro.iquery.metadata.physical.RelationalSchema;
import com.ralnoro.iquery.metadata.physical.SASWorkspaceServer;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryFactory;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemoryQueryTable;
import com.ralnoro.iquery.metadata.physical.inmemory.InMemorySASLibrary;
import com.ralnoro.iquery.util.AssociationListUtil;
import com.ralnoro.metadata.remote.DataTable;
import com.ralnoro.metadata.remote.DeployedDataPackage;
import com.ralnoro.metadata.remote.MdException;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.SASLibrary;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.information.ServerInterface;
import com.ralnoro.services.information.metadata.MetadataInterface;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;

import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Nonnull;

import org.apache.log4j.Logger;

/** 
 * Encapsulate a query operation that is done on simple text parameters on a table. 
 * The user asks for either a double, a String, or a ResultSet, instead of doing a 
 * series of operations and getting an IntelligentQuery ResultSet. 
 */
public class SimpleTableQuery {

    private static final Logger _logger = Logger.getLogger(SimpleTableQuery.class);
    
    /** Template for the metadata query in runQueriesToGetOmrObjects, selecting which metadata objects to retrieve. */
    private static final String RESOLUTION_TEMPLATE_WITH_TABLES =
        "<XMLSelect search=\"ServerContext[@Name='{SERVER_NAME}']\"/> " +
        "<Templates>" +
            "   <ServerContext ClassIdentifier=\"\" >" +
                    "<DataPackages search=\"@Name='{CLIENT_SASLIBRARY_NAMES}'\"/>" +
                    "<UsingComponents search=\"@ClassIdentifier='440196d4-90f0-11d0-9f41-00a024bb830c' " +
                                "OR @ClassIdentifier='620963ee-32bf-4128-bf5f-4b0df8ff90eb'\"/></ServerContext> " +
            "  <SASLibrary><Tables search=\"@Name='{TABLE_NAMES}'\"/><UsingPackages/></SASLibrary>"+
            "   <DatabaseSchema><Tables search=\"@Name='{TABLE_NAMES}'\"/></DatabaseSchema>"+
            "   <PhysicalTable><Columns/><PropertySets/></PhysicalTable>"+
            "   <Column/>" +
        "</Templates>";
    
    /** Optional properties to be passed to newDataItem(). */
    static final Properties p = new Properties();
    static {
        p.put("INIT_CAP", "0");
        p.put("REPLACE_UNDERSCORES", "0");
        p.put("USE_LABELS", "0");
    }
    
    /* Original submit value */
    private final String originalInterval = System.getProperty("SASQueryServices.sasSubmitInterval");
    
    private final DataSelection _ds;
    private final AccessPathInfo _path;

    /** Cache of the table's columns, keyed by lower-case SAS name. */
    private Map<String, QualifiedColumn> _colMap = new LinkedHashMap<String, QualifiedColumn>();
    /** Cache of the data items created for columns. */
    private Map<QualifiedColumn, DataItem> _diMap = new IdentityHashMap<QualifiedColumn, DataItem>();
    /** Cache of the filter items created for WHERE clauses. */
    private Map<String, FilterItem> _fiMap = new LinkedHashMap<String, FilterItem>();

    /**
     * Created in the constructor and used for every retrieval; dispose skips closing it when it is
     * null.
     */
    QueryConnector _queryConnector = null;

   /** 
    * Connection to SAS table used for this query processor. 

    * @param session SessionContext for the current user.
    * @param serverName Server name of a SASIOMWorkspaceServer that this table may be found with.
    * @param libname SAS library name where the table is found.
    * @param tableName SAS table name of the table that is being connected to.
    * @throws Exception Many
    */
    public SimpleTableQuery(@Nonnull SessionContextInterface session,
                                  @Nonnull String serverName,
                                  @Nonnull String libname,
                                  @Nonnull String tableName)
    throws Exception {

        // _path must exist before initializeDataSelection, which stores the lookup results in it
        // and builds the data source ID from its names.
        _path = new AccessPathInfo();

        _path.wsServerName = serverName;
        _path.schemaName = libname;
        _path.tableName = tableName;

        IntelligentQueryMetadataServiceInterface iqService = IntelligentQueryMetadataServiceFactory.newService();
        // _ds must be created before initializeDataSelection, which adds the data source, columns
        // and governing rule to it.
        this._ds = DataSelectionFactory.newDataSelection(session, iqService, Locale.getDefault());

        // Connect to table and set up output columns
        initializeDataSelection(serverName, libname, tableName, session);

        RetrievalPolicy policy = new RetrievalPolicy();
        policy.getConnectionConfiguration().setConnectionLifetime(1);
        policy.setPolicyValue(1);

        _queryConnector = new QueryConnector();
        _queryConnector.setRetrievalPolicy(policy);
        // This is a JVM-wide property, so it affects every query in the process until dispose
        // restores it. The previous value was captured by the field initializer, which runs before
        // this constructor body.
        System.setProperty("SASQueryServices.sasSubmitInterval", "10");
    }

    /** 
    * Return a value from a SASTable as a double, retrieving from column 1 of the query result.
    * <p>
    * This method is typically used for aggregated results, and for attribute columns. A one-row, 
    * one-column result is expected.
    * 
    * @param whereClause The SAS WHERE predicate to be applied to the source table.
    * @param returnColumnName The name of the SAS column to retrieve from the table.
    * @param position 1 returns the first row; any other value returns the last row.
    * @return The double retrieved from the output column.
    * @throws Exception Many
    */
        public double tableN(@Nonnull String whereClause,
                @Nonnull String returnColumnName,
                int position)
    throws Exception {

    	try {

    		// Update columns and filters for query
    		updateQuery(Arrays.asList(returnColumnName), whereClause);

    		// Retrieve result set
    		return retrieveNumericResult(position);

    	} catch(Exception e) {

    		// The exception is logged with the column and filter and rethrown as is, so a failure
    		// inside retrieval is logged twice: once with the query text and once here.
    		_logger.error("An exception was thrown trying to get the numeric value for the column \""+
    				returnColumnName+"\" and filter \"" +
    				whereClause + "\"" , e);
    		throw e;
    	} 
    }

    /** 
    * Return a value from a SASTable as a char string, retrieving from column 1 of the query result. 
    * <p>
    * This method is typically used for aggregated results, and for attribute columns. A one-row, 
    * one-column result is expected.
    * 
    * @param whereClause The SAS WHERE predicate to be applied to the source table.
    * @param returnColumnName The name of the SAS column to retrieve from the table.
    * @param position 1 returns the first row; any other value returns the last row.
    * @return The String retrieved from the output column.
    * @throws Exception Many
    */
    public String tableC(@Nonnull String whereClause,
                         @Nonnull String returnColumnName,
                         int position)
    throws Exception {

    	try {

    		// Update columns and filters for query
    		updateQuery(Arrays.asList(returnColumnName), whereClause);

    		// Retrieve result set
    		return retrieveStringResult(position);

    	} catch(Exception e) {

    		_logger.error("An exception was thrown trying to get the character value for the column \""+
    				returnColumnName+"\" and filter \"" +
    				whereClause + "\"" , e);
    		throw e;
    	} 
    }


    /** 
    * Return a ResultSet from a SASTable, the ResultSet containing the return column names requested.
    * <p>
    * This method is typically used when working with multi-column or multi-row results.
    * Driving the processing to this level may be more efficient than handling one output column
    * at a time. 
    * 
    * @param whereClause The SAS WHERE predicate to be applied to the source table.
    * @param returnColumnName The names of the SAS columns to retrieve from the table.
    * @return The result set holding the requested columns.
    * @throws Exception Many
    */
    public ResultSet tableMap(@Nonnull String whereClause,
                              @Nonnull List<String> returnColumnName)
    throws Exception {
        // Kept outside the try so the catch can tell whether a result was obtained and must be
        // closed.
        ResultSetInterface rsi = null;
    	try {
    		// Update columns and filters for query
    		updateQuery(returnColumnName, whereClause);

    		// Retrieve result set
    		rsi = retrieveResultSet();
    		// On success the result is returned still open. It is closed here only when a step
    		// after retrieval throws.
    		return (ResultSet)rsi.getResultSet();
    	} catch(Exception e) {
            if (rsi != null) _queryConnector.closeResult(rsi);
    		_logger.error("An exception was thrown trying to get values for the columns \""+
    				Arrays.toString(returnColumnName.toArray()) +
    				"\" and filter \"" +
    				whereClause + "\"" , e);
    		throw e;
    	}
    }

    /**
     * Private method that is used by methods which parse numerics out of output columns. 
     * @param position 1 for the first row, any other value for the last row
     * @return the value read, or NaN when there is none
     * @throws Exception
     */
    private double retrieveNumericResult(int position)
        throws Exception {
        // NaN is the value when the query returns no rows and also when the value read is SQL
        // NULL, so callers cannot tell the two apart.
        double returnValue = Double.NaN;

        ResultSetInterface resultSet = null;
        try {
            resultSet = _queryConnector.retrieveQueryResult(_ds);

            final ResultSet rs = (ResultSet) resultSet.getResultSet();

            boolean hasData = false;
            if (rs.next()) {
                returnValue = rs.getDouble(1);
                if (rs.wasNull()) {
                    returnValue = Double.NaN;
                }
                hasData = true;
            }

            // any position other than 1 reads on to the last row
            if (position != 1 && hasData) {
                // Any position other than 1 keeps reading to the last row, overwriting the value
                // each time. For example, with rows 5, NULL, 7 and position 2 the result is 7;
                // with rows 5, 7, NULL it is NaN. An empty result gives NaN whatever the position.
                while (rs.next()) {
                    returnValue = rs.getDouble(1);
                    if (rs.wasNull()) {
                        returnValue = Double.NaN;
                    }
                }
            }
        } catch(Exception e) {
        	// The generated physical query text is logged alongside the failure; the same
        	// exception is then rethrown unchanged.
        	String iqQuery = _queryConnector.getPhysicalQuery(_ds);
        	_logger.error("Qn exception was thrown trying to process query \""+iqQuery+"\"", e );
        	throw e;
        } finally {
            // The value has already been copied out of the result set, so closing here is in a
            // finally block: the result is released whether the read succeeds or throws.
            if (resultSet != null) {
                _queryConnector.closeResult(resultSet);
            }
        }
        return returnValue;
    }

    /**
     * Private method that is used by methods which parse character strings out of output columns. 
     * @param position 1 for the first row, any other value for the last row
     * @return the value read, or an empty string when there is none
     * @throws Exception
     */
    private String retrieveStringResult(int position)
        throws Exception {

        // The empty string is the value both for no rows and for SQL NULL, mirroring the NaN rule
        // in retrieveNumericResult.
        String returnValue = "";
        ResultSetInterface resultSet = null;

        try {
            resultSet = _queryConnector.retrieveQueryResult(_ds);

            final ResultSet rs = (ResultSet) resultSet.getResultSet();

            boolean hasData = false;
            if (rs.next()) {
                returnValue = rs.getString(1);
                if (rs.wasNull()) {
                    returnValue = "";
                }
                hasData = true;
            }

            // any position other than 1 reads on to the last row
            if (position != 1 && hasData) {
                // As in retrieveNumericResult, positions other than 1 keep the last row's value,
                // and a NULL in the last row yields "".
                while (rs.next()) {
                    returnValue = rs.getString(1);
                    if (rs.wasNull()) {
                        returnValue = "";
                    }
                }
            }
        } catch(Exception e) {
        	String iqQuery = _queryConnector.getPhysicalQuery(_ds);
        	_logger.error("Qn exception was thrown trying to process query \""+iqQuery+"\"", e );
        	throw e;
        } finally {
            if (resultSet != null) {
                _queryConnector.closeResult(resultSet);
            }
        }
        return returnValue;

    }

    /**
     * Private method that is used by methods which parse ResultSets out of output columns. 
     * @return the query result
     * @throws Exception
     */
    private ResultSetInterface retrieveResultSet()
        throws Exception {

        // Only DataRetrievalException is logged with the physical query here. Other exceptions
        // pass straight up to the caller's handler.
        try {
            return _queryConnector.retrieveQueryResult(_ds);
        } catch(DataRetrievalException e) {
        	String iqQuery = _queryConnector.getPhysicalQuery(_ds);
        	_logger.error("Qn exception was thrown trying to process query \""+iqQuery+"\"", e );
        	throw e;
        }
    }

    /**
     * Retrieve the metadata objects representing the server and libraries for the specified 
     * SAS Work Space Server and library names. Also parse out the other named table.
     *
     * @param outputServerName the SAS Work Space Server.
     * @param libname the short name of the library.
     * @param tableName the short name of the table to be acted upon.
     * @param session The calling SessionContext
     * @param metadataServer
     * @return The access path, filled with whatever server, library and table were found.
     * @throws MetadataException In case anything occurred while gathering the data.
     * @throws RemoteException
     * @throws ServiceException
     * @throws MdException 
     */
    private AccessPathInfo getWorkspaceServerAndLibsByName(String outputServerName, 
                                                                 String libname, 
                                                                 String tableName,
                                                                 SessionContextInterface session,
                                                                 MetadataServerInterface metadataServer)
        throws MetadataException, RemoteException, ServiceException, MdException {
        
        final List<Root> serverLibTable = this.runQueriesToGetOmrObjects(outputServerName, libname, tableName, metadataServer);

        // Only the first returned object is examined, and only when it is a ServerContext.
        // Otherwise _path keeps null server, library and table, and initializeDataSelection falls
        // back to in-memory objects.
        if(serverLibTable.size() >= 1) {
            final Object objServer = serverLibTable.get(0);
            if (objServer instanceof ServerContext) {
                final ServerContext context = (ServerContext) objServer;
                this._path.workspaceServer = OMAResourceFactory.getOMAServerObject(context, session, metadataServer, true);
                final List<DeployedDataPackage> packages = AssociationListUtil.get(context.getDataPackages());
                for (final DeployedDataPackage ddpackage : packages) {
                    // The library name match ignores case, and only SASLibrary packages qualify.
                    // The first match ends the search even if the table is not found in it.
                    if (libname.equalsIgnoreCase(ddpackage.getName())
                        && ddpackage instanceof SASLibrary) {
                        final SASLibrary jomaLibrary = (SASLibrary) ddpackage;
                        this._path.schema = (com.ralnoro.iquery.metadata.physical.SASLibrary)OMAResourceFactory.getReposObject(jomaLibrary, session, metadataServer);
                        final List<DataTable> tables = AssociationListUtil.get(jomaLibrary.getTables());
                        for (final DataTable table : tables) {
                            // Only a PhysicalTable with a case-insensitively matching name is
                            // used; any other DataTable kind is ignored.
                            if (tableName.equalsIgnoreCase(table.getName()) && table instanceof PhysicalTable) {
                                this._path.table = (Table)OMAResourceFactory.getReposObject(table, session, metadataServer);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        // This is the same _path instance the constructor filled with names. Fields not found in
        // metadata remain null.
        return this._path;
    }

    /**
     * Perform a single OMR query to retrieve the OMR objects that will be used to represent 
     * the server, library and physical table being accessed.
     * <p>
     * The expectation is that this query will return exactly one ServerContext object that corresponds to the named
     * serverName and one SASLibrary object, and one PhysicalTable object that corresponds to the 
     * libraryName and tableName.
     *  

     * @param outputServerName
     * @param libname
     * @param tableName
     * @param metadataServer
     * @return a list of root objects returned by the execute call.
     * @throws RemoteException
     * @throws ServiceException
     */
    private List<Root> runQueriesToGetOmrObjects(String outputServerName, String libname, String tableName, 
                                                 MetadataServerInterface metadataServer)
        throws RemoteException, ServiceException {

        // get the template to issue the retrieve query.
        // as defined by the static RESOLUTION_TEMPLATE
        // the template will control which objects will
        // be returned and what their depth of retrieval
        // will be.

        // field substitution into template 

        String outTemplate = RESOLUTION_TEMPLATE_WITH_TABLES;
        outTemplate = outTemplate.replaceFirst("\\{SERVER_NAME\\}", outputServerName);
        outTemplate = outTemplate.replaceFirst("\\{CLIENT_SASLIBRARY_NAMES\\}", libname);

        // The name of the table goes inside the template twice, so replaceAll is used.
        outTemplate = outTemplate.replaceAll("\\{TABLE_NAMES\\}", tableName);

        // build the OMR query filter parameters
        final int omrFlags = 8580;
        // The template does the selecting. The type is Root and no filter component is set, so
        // every object the template resolves comes back.
        final Filter filter = new Filter();
        filter.setOMRFlags(omrFlags);
        filter.setOMRTemplate(outTemplate);
        filter.setType("Root");
        filter.setFilterComponent(null);

        // request the objects from the metadata server.
        // the returned objects will be only the recognized
        // objects in the template that actually can be
        // resolved as objects in the metadata and that
        // adhere to the definition of the template

        final List<MetadataInterface> smartObjects = metadataServer.search(filter);
    
        // unwrap the smart objects
        // this will obtain the OMR objects
    
        return this.unwrapOMRSmartObjects(smartObjects);
    }

    /**
     * Need to unwrap the smart objects.  This is considered
     * implementation specific to the transport layer used to retrieve the
     * objects from the metadata server.  It is an implicit 
     * agreement between the application and the foundation services.
     *
     * @param smartObjects
     * @return list of OMR objects
     * @throws RemoteException
     */
    private List<Root> unwrapOMRSmartObjects(List<MetadataInterface> smartObjects)
        throws RemoteException {

        // Never null. When the search returns nothing, or nothing that is a Root, the list is
        // empty.
        final List<Root> outList = new ArrayList<Root>();
        if (smartObjects != null) {
            for (final MetadataInterface smartObject : smartObjects) {
                final Object reposEntity = smartObject.getRepositoryEntity();

                // only Root objects are kept; the retrieve may
                // return more than the template asks for.

                if (reposEntity instanceof Root) {
                    outList.add((Root) reposEntity);
                }
            }
        }
        return outList;
    }


    /**
     * Populate the DataSelection object with enough metadata to run a query. The access path is looked up
     * by a call to getWorkspaceServerAndLibsByName.
     * 
     * @throws Exception
     *
     * @see #getWorkspaceServerAndLibsByName(String, String, String, SessionContextInterface, MetadataServerInterface)
     * 
     */
    private void initializeDataSelection(@Nonnull String serverName,
    									 @Nonnull String libname,
    		                             @Nonnull String tableName,
    		                             @Nonnull SessionContextInterface session)
    throws Exception {

        // get the repository to be used for this operation.
        final UserContextInterface user = session.getUserContext();
        final ServerInterface server = user.getAuthServer();
        // The lookup needs the metadata server that authenticated the user; any other kind of auth
        // server stops construction here.
        if (!(server instanceof MetadataServerInterface)) {
            throw new MetadataException("The authentication server is not a SAS Metadata Server");
        }

        // lookup the work space server and library
        final AccessPathInfo path = getWorkspaceServerAndLibsByName(serverName, libname, tableName, session,
                                                                    (MetadataServerInterface) server);

        // Library found in metadata, if any.
        com.ralnoro.iquery.metadata.physical.SASLibrary outLibrary = path.schema;
        // SASWorkspaceServer object identified by the serverName.
        final SASWorkspaceServer outputWorkspaceServer = path.workspaceServer;

        // Locate the Table object
        Table outTable = path.table;
        
        // The schema defaults to the metadata library but is replaced below when either fallback
        // is taken.
        RelationalSchema outSchema = outLibrary;
        
        // If no library metadata object was found, create an in-memory preassigned library
        // with the given libname on this workspace server instead. 
        
        if(outLibrary==null){
            // Without library metadata, an in-memory preassigned library of the given libname is
            // created on the workspace server found, which may itself be null if the server
            // context was not found.
            InMemorySASLibrary library = InMemoryFactory.getInstance().
                                                               newPreassignedLibrary(libname, 
                                                                                     null, 
                                                                                     null, 
                                                                                     null, 
                                                                                     session,
                                                                                     _ds.getMetadataService(),
                                                                                     outputWorkspaceServer);
            
            outLibrary = library;
            outSchema = library;
        }
        
        // If no table metadata object was found, we make a simple query table with a "select *" in it
        
        if(outTable == null){
            // The query text is built from libname.tableName as given, so the library must be
            // assigned under that name on the workspace server.
            final String queryText = "select * from "+libname+"."+tableName;

            InMemoryQueryTable queryTable = InMemoryFactory.getInstance().newSimpleQueryTable(tableName, 
                                                                                              this._ds, 
                                                                                              queryText, 
                                                                                              Collections.singletonList(outLibrary), 
                                                                                              outputWorkspaceServer);
            // prepare() is called before the table is used so that its columns are available to
            // newDataSourceTable and getColumns below.
            queryTable.prepare();
            outTable = queryTable;
            
            // With a query table, the access path uses the query table's own schema rather than
            // the library.
            outSchema = queryTable.getRelationalSchema(); 
        }
        
        
        final DataSourceTable newDataSource = this._ds.newDataSourceTable(new AccessPathToRelationalData(outputWorkspaceServer, outSchema), 
                                                                          outTable);

        // add the datasource.
        this._ds.addDataSource(newDataSource);

        // Use identification string to find and re-find this   DataSourceTable from the DataSelection.
        newDataSource.setIntraModelID(path.wsServerName + "_" + path.schemaName + "_" + path.tableName);

        // Get and cache columns of interest
        final List<QualifiedColumn> columns = newDataSource.getColumns();
        // Rebuilt from scratch, so it holds only this data source's columns, in the order
        // getColumns returns them.
        this._colMap = new LinkedHashMap<String, QualifiedColumn>();
        for (final QualifiedColumn column : columns) {
        	this._colMap.put(column.getSasName().toLowerCase(), column);
        }

        final Governing outObs = this._ds.newGoverning();
        // This Governing rule is added once and applies to every query this instance runs through
        // _ds.
        outObs.setOutputObservations(1);
        this._ds.addBusinessRule(outObs);

    }


    /** 
     * Reset the columns and filters to get results for a new request.
     * @param returnColumnName The name or names of the SAS columns to retrieve from the table.
     * @param filterPredicate The WHERE clause predicate (can be any boolean (T/F/U) expression).
     * @throws MetadataException
     */

    private void updateQuery(List<String> returnColumnName, 
                             String filterPredicate) 
    throws MetadataException {

    	// Get columns of interest
    	final ArrayList<SelectedItem> selectedItems = new ArrayList<SelectedItem>();

    	// Loop, picking up selected columns
    	for (final String cName : returnColumnName) {
    		// Lookup is by lower-cased name, matching how the map was keyed, so column names are
    		// case-insensitive. Two SAS names differing only in case share one key, and the later
    		// column wins.
    		final QualifiedColumn outputColumn = this._colMap.get(cName.toLowerCase());
    		if (outputColumn != null) {
    			// Each column gets one DataItem for the life of this instance. The descending sort
    			// and detail usage set on creation therefore apply to every later request for that
    			// column.
    			DataItem di = this._diMap.get(outputColumn);
    			if(di==null){

    				// the Properties overload of newDataItem is reached through AbstractBusinessModel
    				di = ((AbstractBusinessModel)this._ds).newDataItem(outputColumn, p); 
    				di.setSortDirection(DataItemActionType.SORT_DESCENDING);
    				di.setUsage(DataItemActionType.USAGE_DETAIL);
    				this._ds.addBusinessItem(di);

    				// Keep a cache of the DataItems
    				this._diMap.put(outputColumn, di);
    			}

    			// Output columns. 
    			selectedItems.add( new SelectedItem(di, Role.COLUMN));
    		} else {
    			final String m = "Could not find the output column named '"+cName + "' in the list of data columns "+
        		this._colMap.keySet() +" on table \""+ this._path.tableName+"\"";
    			// A missing name fails the call only when it is the sole column requested. In a
    			// multi-column request it is logged and skipped, so the selection can end up empty
    			// if no name matches.
    			if (returnColumnName.size() == 1) {
    				throw new MetadataException(m);
    			} else {
    				_logger.info(m);
    			}
    		}
    	}

    	// Replaces the previous selection. DataItems from earlier requests stay in the business
    	// model but are no longer selected.
    	this._ds.setSelectedItems(selectedItems);

    	// The cache key is the exact predicate text, so "a=1" and "a = 1" are parsed separately
    	// and each adds its own FilterItem.
    	FilterItem filter = this._fiMap.get(filterPredicate);
    	if(filter==null){
    		// Create an expression we can plug into a condition item.
    		final NodeParser parser = ParserUtil.newParser();
    		final ParsedNode exprnode = parser.parsePredicate(filterPredicate, false, false, false, false);
    		final ParsedNode[] nodes = { exprnode } ;

    		// This ID must match the one set on the data source in initializeDataSelection,
    		// otherwise the column names in the predicate cannot be resolved against the table.
    		final DataSourceTable dsTable = this._ds.getDataSourceByID(
    				this._path.wsServerName + "_" + this._path.schemaName + "_" + this._path.tableName
    		);

    		// Replaces ResourceReferences with Resources, matching by name.
    		ParsedNodeUtil.replaceResources(nodes, this._ds.getBusinessModel(), dsTable, parser);
    		// The result is read back from the array rather than from exprnode, because
    		// replaceResources works on the array passed to it.
    		final ParsedNode newNode = nodes[0]; 
    		final ExpressionInterface expr = ParserUtil.newExpressionInterface(newNode, this._ds, ResourceScope.PHYSICAL_SCOPE);

    		// Create a condition and add it to our datasource. 
    		filter = this._ds.newFilterItem();

    		final ConditionalExpressionAdapter expAdapter = new ConditionalExpressionAdapter();
    		expAdapter.setExpression(expr);
    		filter.setExpression(expAdapter);
    		this._ds.addBusinessItem(filter);
    		// The FilterItem is added to the business model only once per distinct predicate;
    		// later requests with the same text reuse it.
    		this._fiMap.put(filterPredicate, filter);
    	}

    	// Exactly one filter is active per query; the previous request's filter is replaced, not
    	// combined.
    	this._ds.setFilters(Collections.singletonList(filter));

    }

    /**
     * Clean up references on the service when the mapping job has run.
     * When running with the SAS service, all remote references must be cleaned up before the connection 
     * to the metadata server can be closed. For this reason, please dispose of this query as soon as you are 
     * done with it. If you are calling it more than once on the same session, you should cache all of your requests
     * before calling dispose.
     * @throws Exception
     */
    public void dispose() throws Exception {

    	// shut down IQ resources. if we don't do this then the
    	// reference counting on objects may be left hanging.
    	// there is possibly a connection left open on the SAS
    	// IOM Workspace Server.
        
    	this._colMap.clear();
    	// The caches are cleared so no DataItem or FilterItem references are kept after the
    	// DataSelection is disposed.
    	this._diMap.clear();
        this._fiMap.clear();

    	// The connector is closed while _ds still has its session; _ds.dispose() comes after.
    	if(this._queryConnector != null) this._queryConnector.close(this._ds.getSession());
    	this._ds.dispose();

        // Restores the property to its value from before this instance set it, or removes it if it
        // was unset.
        if (originalInterval != null) {
            System.setProperty("SASQueryServices.sasSubmitInterval", originalInterval);
        } else {
            System.clearProperty("SASQueryServices.sasSubmitInterval");
        }
    }


    /**
     * Names are filled by the constructor. The server, library and table are filled by the
     * metadata lookup, and null means none was found.
     */
    private class AccessPathInfo {
        public String wsServerName = null;
        public String schemaName = null;
        public String tableName = null;
        public SASWorkspaceServer workspaceServer = null;
        public com.ralnoro.iquery.metadata.physical.SASLibrary schema = null;
        public Table table = null;
    }

}
