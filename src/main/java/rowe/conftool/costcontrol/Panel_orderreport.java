/*
 * Shows the result of a filtered order search as a sortable table, shows user details while the
 * pointer is over the user column, and writes the table to a semicolon-separated file. getData
 * dispatches on the button name held by ac. A search shows a loading panel and then sends the
 * asynchronous costcontrol.getFilteredJobs call, while an export either writes the current model
 * or fetches the data again first. setResult receives each RPC reply and passes it to
 * buildOrderTableModel, buildOrderTable, exportCsvFile or showUserInfoBox. The table model,
 * orderTableMapper, sortedTableMap and tempTableMap are shared, and together they link each view
 * row to its model row and user ID. The export is gated by the checkFile and startExportCsv
 * fields, which are set by checkFilename and callback.
 */
package rowe.conftool.costcontrol;

import com.jformdesigner.runtime.FormCreator;
import com.jformdesigner.runtime.FormLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import rowe.common_components.Logging;
import rowe.common_components.gui.components.ComponentHelper;
import rowe.common_components.gui.panels.Panel_loadings;
import rowe.common_components.gui.popup.Popup_loadings;
import rowe.common_components.gui.popup.Popup_message_viewer;
import rowe.common_components.gui.popup.Popup_option_pane;
import rowe.common_components.language.Language;
import rowe.conftool.rpcInterface.RpcFunction;
import rowe.conftool.rpcInterface.ScanInterface;
import rowe.conftool.rpcInterface.ScanInterfaceWorker;

/**
 * Implements ScanInterfaceWorker so that RPC replies arrive through setResult, and CInterface so
 * that the cost-control panel can call getData and getAdminclasses.
 */
public class Panel_orderreport extends JPanel implements ScanInterfaceWorker, CInterface {

  private static final long serialVersionUID = 1L;

  /**
   * The parent panel supplies the search parameters, the export directory and file, the license,
   * the panel size and control of the button states.
   */
  private Panel_costcontrol panel_costcontrol;

  /**
   * getFunction() names the button that triggered the current getData call, and setResult also
   * checks it to decide where a reply goes.
   */
  public Cost_Adminclasses ac;

  private CostUtils cutils = new CostUtils();
  private SaveBuildUtils sbutils = new SaveBuildUtils();


  private JCheckBox chk_datefrom;
  private JCheckBox chk_dateto;
  private JCheckBox chk_jobcategory;
  private JCheckBox chk_modus;
  private JCheckBox chk_user;
  
  private JComboBox tf_user;
  private JComboBox tf_jobcategory;
  private JComboBox tf_modus;

  private JPanel mainpanel;
  private JPanel reportpanel;
  private JLabel label_searchhits;
  private JLabel label_flashMsg;

  private DefaultTableModel tablemodel;
  private JTable ordertable;
  /**
   * Read by saveCsvFile, which writes nothing unless this is true; checkFilename and callback set
   * it.
   */
  private boolean startExportCsv = false;
  /**
   * Remembers the export target, so callback can export it after the overwrite prompt is answered
   * on another thread.
   */
  private File checkFile;

  private Map<JComponent, Object> chk_fields = new HashMap<JComponent, Object>();
  private HashMap<String, JComponent> searchFields;
  private String selectedItem;

  private String dropKey;

  private String headerText = "ORDER_REPORT";

  final int SCROLLBARWIDTH = 15;

  /**
   * The form is built at once, so the parent must already be able to report getPanelMainDimension.
   */
  public Panel_orderreport(Panel_costcontrol panel_costcontrol) {
    ac = new Cost_Adminclasses(AdminEntries.AdminEntry.ORDER_REPORT, this);
    this.panel_costcontrol = panel_costcontrol;

    initOrderReportPanel();

  }

  public String getHeaderText() {
    return headerText;
  }

  /**
   * Caches the checkbox references from the parent's map by key; a key that is missing leaves the
   * field null.
   */
  private void updateOrderSearchFields() {
    searchFields = this.panel_costcontrol.getOrderSearchFields();
    chk_datefrom = (JCheckBox) searchFields.get("chk_datefrom");
    chk_dateto = (JCheckBox) searchFields.get("chk_dateto");

    chk_jobcategory = (JCheckBox) searchFields.get("chk_jobcategory");
    chk_modus = (JCheckBox) searchFields.get("chk_modus");
    chk_user = (JCheckBox) searchFields.get("chk_user");  

  }

  /**
   * Sends the parent's search parameters as the RPC argument vector; the reply comes back later in
   * setResult under the method name costcontrol.getFilteredJobs.
   */
  private void initOrderreport() {

    Vector xmlParams = new Vector();
    xmlParams.addAll(this.panel_costcontrol.getOrderSearchParams());


    ScanInterface.ccConnector.execute(new RpcFunction(
    "costcontrol.getFilteredJobs",
    xmlParams,
    this));
  }

  /**
   * Loads the layout from the .jfd resource and binds the named components; any failure is only
   * logged, which leaves mainpanel, reportpanel and the labels unset.
   */
  public void initOrderReportPanel() {
    try {
      FormCreator creator = new FormCreator(FormLoader.load("rowe/conftool/costcontrol/OrderReportPanel.jfd"));
      creator.setTarget(this);
      mainpanel = (JPanel) creator.create();
      reportpanel = creator.getPanel("reportpanel");
      JLabel heading = creator.getLabel("header");
      
      heading.setText(Language.__("ORDER_REPORT"));
      ComponentHelper.translateCost(heading, "ORDER_REPORT");
      label_searchhits = creator.getLabel("label_searchhits");
      label_flashMsg = creator.getLabel("label_flashMsg");
      label_flashMsg.setVisible(false);

      // Makes the panel 30 pixels narrower and 15 pixels shorter than the parent's main area.
      mainpanel.setPreferredSize(new Dimension(panel_costcontrol.getPanelMainDimension().width - 30,
          panel_costcontrol.getPanelMainDimension().height - 15));
      add(mainpanel);
    }
    catch (Exception ex) {
      Logging.getLogger().debug("Error index 1 initComponents");
      ex.printStackTrace();
    }
  }

  private boolean isSqlError = false;
  /**
   * Holds the column titles, the row and column counts and the row array of the last result under
   * string keys.
   */
  private Map<String, Object> reportInfo = new HashMap<String, Object>();

  /**
   * Expects a map holding "keyset" (sort key to column title), "data" (row key to a map of title
   * to value), "faultString" and, optionally, "totalrow". The columns follow the string order of
   * the keyset keys, so keys "01", "02", "10" keep that order but "1", "10", "2" would not. Column
   * index 2 is treated as the date column everywhere.
   */
  private void buildOrderTableModel(Object xmlParams) {

    // A reply has arrived, so the search button state is restored.
    disEnableOrderSearchButton(true);
    HashMap<?, ?> allData = (HashMap<?, ?>) xmlParams;
    HashMap<?, ?> arrayKeySet = (HashMap<?, ?>) allData.get("keyset");
    HashMap<?, ?> arrData = (HashMap<?, ?>) allData.get("data");

    isSqlError = false;
    // faultString must be present, because equals is called on it directly.
    if (allData.get("faultString").equals("sql_error")) {
      isSqlError = true;
    }

    List<String> orderKeys = new ArrayList<String>(arrayKeySet.keySet().size());
    orderKeys.addAll((Set<String>) arrayKeySet.keySet());
    Collections.sort(orderKeys);

    Iterator<String> keys = orderKeys.iterator();

    int tmpNum = arrayKeySet.size();
    String[] colName = new String[tmpNum];
    reportInfo.put("colcount", tmpNum);
    int i = 0;
    // column title -> column index
    Map<?, ?> keySets = new HashMap<Object, Object>();


    while (keys.hasNext()) {
      String key = keys.next();
      colName[i] = (Language.__(((String) arrayKeySet.get(key))));
      ((Map<Object, Object>) keySets).put(arrayKeySet.get(key), i);
      i++;
    }

    reportInfo.put("column", colName);
    Object[] totalrow = new Object[tmpNum];

    // Each coltotal key must be one of the keyset titles, otherwise unboxing the missing index
    // fails. Cell 0 is then overwritten with the translated TOTAL label. Without totalrow, the
    // last row stays all null.
    if (allData.containsKey("totalrow"))
    {
      HashMap<?, ?> tmpAllData = (HashMap<?, ?>) allData.get("totalrow");

      HashMap<?, ?> tmpTotaldata = (HashMap<?, ?>) tmpAllData.get("coltotal");
      Set<?> keyt = tmpTotaldata.keySet();
      for (Object tkey : keyt)
      {
        totalrow[(int) ((Map<?, ?>) keySets).get(tkey)] = (Object) tmpTotaldata.get(tkey).toString();
      }
      totalrow[0] = Language.__("TOTAL");
    }

    // Counts only the data rows; the total row is added after them.
    int numrows = arrData.size();

    reportInfo.put("rowscount", numrows);
    reportInfo.put("colscount", tmpNum);
    // one extra row for the totals
    Object[][] orderData = new Object[numrows + 1][tmpNum];

    Iterator<?> itData = arrData.keySet().iterator();
    int iRow = 0;
    // Column 2 values are parsed with this pattern. If parsing fails, the cell keeps the Date
    // created at the start of that row, which is the current time.
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    // Rebuilt for every result, while sortedTableMap and tempTableMap are only added to here.
    this.orderTableMapper = new HashMap<Integer, String>();

    while (itData.hasNext()) {
      Object data = itData.next();
      Iterator<?> it = orderKeys.iterator();
      int iColumn = 0;      
      Date dateTime = new Date();
      
      while (it.hasNext()) {
        Object line = it.next();
        // Storing a Date rather than text makes the sorter order this column by time and lets
        // DateTableCellRenderer format it.
        if(iColumn == 2){
          try{
            dateTime = dateFormat.parse(((HashMap<?, ?>) arrData.get(data)).get((Object) arrayKeySet.get(line)).toString());
          }catch(ParseException e){
            Logging.getLogger().debug("Error String to Date");
          }
          orderData[iRow][iColumn] = dateTime;
        }else{
          // The other cells are stored as translated strings; a value missing from the row map
          // makes toString throw.
          orderData[iRow][iColumn] = Language.__(((HashMap<?, ?>) arrData.get(data)).get((Object) arrayKeySet.get(line)).toString());
        }
        iColumn++;
      }
      // Every row map must contain "userID"; it is stored by model row for the hover lookup.
      this.orderTableMapper.put(iRow, ((HashMap<?, ?>) arrData.get(data)).get("userID").toString());
      
      this.sortedTableMap.put(iRow, iRow);
      // Keyed by Date.toString(), which has one-second precision, so two rows with the same
      // timestamp share a key and the later row wins.
      this.tempTableMap.put(dateTime.toString(), iRow);
      iRow++;
    }

    // The total row sits at index numrows. Its user ID and date key are both "-1", which matches
    // the "-1" that sorterChanged uses for a null date cell.
    orderData[iRow] = totalrow;
    
    this.orderTableMapper.put(iRow, "-1");
    this.sortedTableMap.put(iRow, iRow);  
    this.tempTableMap.put("-1", iRow);

    reportInfo.put("rows", orderData);

    // No cell is editable. Declaring column 2 as Date.class is what selects the date renderer and
    // date comparison for it.
    tablemodel = new DefaultTableModel(orderData, colName) {

      private static final long serialVersionUID = 1L;

      @Override
      public boolean isCellEditable(int row, int column) {
        return getAnswer();
      }

      @Override
      public Class<?> getColumnClass(int i)
      {
        Class<?> dataType = String.class;
        if (i == 2) {
            dataType = Date.class;
        }        
        return dataType; 
      }
    };
  }


  // after sorting, maps each view row back to its model row via the date column
  private RowSorterListener myRowListener = new RowSorterListener() {
        
    // For each view row, reads the date cell at the view index and looks up the model row it came
    // from in tempTableMap. Example: after a descending sort, view row 0 holds the newest date; if
    // that row was model row 3, sortedTableMap(0) becomes 3, so hovering view row 0 fetches
    // orderTableMapper(3).
    public void sorterChanged(RowSorterEvent event) {
      int numRows = ordertable.getRowCount();

      for (int i = 0; i < numRows; i++) {
     
        String date = "";
        try {
            
          if(ordertable.getValueAt(i,2) == null){
            date = "-1";              
          }else{
            date = ordertable.getValueAt(i,2).toString();
          }
        } catch(NullPointerException npe){
          date = "-1"; 
        }
        sortedTableMap.put(i, tempTableMap.get(date));     
      }
      
    }
  };
  
  /**
   * Date string (or "-1" for the total row) to model row, filled by buildOrderTableModel.
   */
  private HashMap<String, Integer> tempTableMap = new HashMap<String, Integer>();

  /**
   * View row to model row, refreshed on every sort.
   */
  private HashMap<Integer, Integer> sortedTableMap = new HashMap<Integer, Integer>();
  
  /**
   * Model row to user ID, with "-1" for the total row.
   */
  private HashMap<Integer, String> orderTableMapper;


  /**
   * Always false, so isCellEditable makes the whole table read-only.
   */
  private boolean getAnswer() {
    return false;
  }

  /**
   * Builds the model and then a new JTable on every call, replacing whatever reportpanel showed
   * before.
   */
  public void buildOrderTable(Object xmlResult) {
    mainpanel.setBackground(Color.LIGHT_GRAY);

    buildOrderTableModel(xmlResult);

    // rowscount excludes the total row, so the hit count shows only data rows.
    int rows = (Integer) reportInfo.get("rowscount");
    int cols = (Integer) reportInfo.get("colscount");
    label_searchhits.setForeground(Color.DARK_GRAY);
    label_searchhits.setText(Language.__("Search Hits").concat(":  " + String.valueOf(rows))); 
    ComponentHelper.translateCost(label_searchhits,"Search Hits");
    
    DateTableCellRenderer renderer = new DateTableCellRenderer("dd.MM.yyyy HH:mm:ss");
    
    ordertable = new JTable();
    ordertable.setModel(tablemodel);
    ordertable.setDefaultRenderer(Date.class, renderer);
    ordertable.setAutoCreateRowSorter(true);
    ordertable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    
        
    DefaultTableModel dm = (DefaultTableModel)ordertable.getModel();        
        
    // Replaces the sorter created by setAutoCreateRowSorter; the row listener is later attached to
    // this one.
    TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<DefaultTableModel>();
    
    sorter.setModel(dm);
    ordertable.setRowSorter(sorter);
    

    ListSelectionListener listener = new MyListSelectionListener();
    ListSelectionModel lsm = ordertable.getSelectionModel();
    lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    lsm.addListSelectionListener(listener);
    // Leaving the table closes the user popup.
    ordertable.addMouseListener(new MouseAdapter() {
        
        public void mouseExited(MouseEvent e) {
          disableUserInfoBox();
        }
    });

    // hovering over the user column shows the user's details
    ordertable.addMouseMotionListener(new MouseMotionAdapter() {
        // A user-info request is sent only when the pointer enters a different row of column 1,
        // because showDisplayNameRow suppresses repeats for the same row. Moving to any other
        // column closes the popup.
        public void mouseMoved(MouseEvent e) {
            JTable target = (JTable) e.getSource();
            itsRow = target.rowAtPoint(e.getPoint());
            itsColumn = target.columnAtPoint(e.getPoint());
            if (itsColumn == DISPLAY_COLUMN && itsRow != showDisplayNameRow) {
              String userID = orderTableMapper.get(sortedTableMap.get(itsRow));
              showDisplayNameRow = itsRow;
              initUserInfoBox(userID);
            }else if(itsColumn != DISPLAY_COLUMN){
              disableUserInfoBox();
            }
        }
    });


    int orderTableWidth = 0;
    int columnWidth = ordertable.getColumnModel().getTotalColumnWidth();

    // Width for columns 3 and 4: 100, or 115 under the basic license.
    int width = 100;


    if (this.panel_costcontrol.getLicense().equals("basic")) {
        width = 115;
    }
    
    int moveColX = 0;

    // The first six columns get fixed widths, so the result must have at least six columns.
    // Example for the basic license: 110 + 150 + 150 + 115 + 115 + 110 = 750.
    for (int i = 0; i < 6; i++) {
      TableColumn table = ordertable.getColumnModel().getColumn(i);


      if(i == 1 || i == 2 ){
        table.setPreferredWidth(150);
        orderTableWidth += table.getPreferredWidth();
        moveColX++;
        
      }else if(i == 3 || i == 4 ){
          table.setPreferredWidth(width);      
          orderTableWidth += table.getPreferredWidth();
          moveColX++;
      }else{
          table.setPreferredWidth(110);
          
          orderTableWidth += table.getPreferredWidth();
          moveColX++;
      }
    }


    // getTotalColumnWidth was read before resizing, so the remaining columns are counted at their
    // average default width. Example: 10 columns of 75 give a total of 750; the 4 columns left add
    // 4 × 75 = 300, so the header is 720 + 300 = 1020 wide without the basic license.
    orderTableWidth += (cols - moveColX) * (columnWidth / cols);
    ordertable.getTableHeader().setPreferredSize(new Dimension(orderTableWidth, 30));
    
    // Attached before sorting, so the initial sort already fills sortedTableMap.
    ordertable.getRowSorter().addRowSorterListener(myRowListener);
    
    // sort by the date column, descending
    ordertable.getRowSorter().toggleSortOrder(2);
    // The first toggle sorts column 2 ascending and the second one reverses it.
    ordertable.getRowSorter().toggleSortOrder(2);
     
    JScrollPane spTmp = new JScrollPane(ordertable);
    // The height leaves room for the hit label, twice its font size.
    spTmp.setPreferredSize(new Dimension((int) reportpanel.getPreferredSize().getWidth(),
    (int) mainpanel.getPreferredSize().getHeight() - label_searchhits.getFont().getSize() * 2));

    spTmp.setBorder(BorderFactory.createEmptyBorder());
            
    reportpanel.removeAll();
    reportpanel.setLayout(new BorderLayout());
    reportpanel.add(spTmp);

    // The table is still shown; the search and export buttons are disabled and an error popup
    // appears.
    if (this.isSqlError) {
      panel_costcontrol.setEditModusButton("btn_order_search", "", false, false, false, false);
      panel_costcontrol.setEditModusButton("btn_exportcsv", "", false, false, false, false);
      Popup_message_viewer.getInstance("desktop").show_popup("sql_error");
    }

    Popup_loadings.getInstance().close_popup();

    repaint();
    revalidate();

  }

  /**
   * Last view row and column under the pointer.
   */
  int itsRow = 0;
  int itsColumn = 0;
  JTable itsTable;
  private final int DISPLAY_COLUMN = 1;
  /**
   * -1 means no row's user details are being shown.
   */
  private int showDisplayNameRow = -1;


  /**
   * Shows the translated message in red and removes the table.
   */
  public void resetOrderTable(String message) {
    label_searchhits.setForeground(Color.RED);
    label_searchhits.setText(Language.__(message));
    ComponentHelper.translateCost(label_searchhits,message);
    
    reportpanel.removeAll();
    this.reportpanel.revalidate();
    repaint();
    this.revalidate();
  }

  /**
   * Returns the length of the longest translated user-info label plus one.
   */
  private int getMaxUserInfoString() {
    String[] colHeader = new String[10];

    colHeader[0] = Language.__("surname");
    colHeader[1] = Language.__("givenname");
    colHeader[2] = Language.__("login");
    colHeader[3] = Language.__("emailAddress");
    colHeader[4] = Language.__("userId");
    colHeader[5] = Language.__("phone");
    colHeader[6] = Language.__("location");
    colHeader[7] = Language.__("department");
    colHeader[8] = Language.__("active_state");
    colHeader[9] = Language.__("groupID");

    int max = 0;

    for (int i = 0; i < colHeader.length; i++) {
      if (max < colHeader[i].length()) {
        max = colHeader[i].length();
      }
    }
    return max + 1;
  }

  private JPanel userInfoBox = new JPanel();

  /**
   * Requires an Integer faultCode of 0. Each entry of the "data" map is passed to the user-info
   * popup in turn.
   */
  private void showUserInfoBox(Object xmlresult) {


    HashMap<?, ?> retMap = (HashMap<?, ?>) xmlresult;

    if (retMap.get("faultCode").equals(new Integer(0))) {
      JLabel info_row_title = new JLabel();
      String username = Language.__("username");
      getMaxUserInfoString();

      HashMap<?, ?> thisUser = (HashMap<?, ?>) retMap.get("data");
      for (Object key : thisUser.keySet()) {
         HashMap<?, ?> thisInformation = (HashMap<?, ?>) thisUser.get(key.toString());
         Popup_userinfo_box.getInstance("desktop").show_popup(thisInformation);
      }

      info_row_title.setText(username);


    }
    else {
       System.out.println("faultCode:");
    }

  }

  /**
   * Sends the session ID, an empty string and the user ID. The total row's "-1" closes the popup
   * instead of sending a request.
   */
  private void initUserInfoBox(String userID) {
    if (!userID.equals("-1"))
    {
      Vector<Object> xmlParams = new Vector<Object>();
      xmlParams.addElement(ScanInterface.ccConnector.getSessionID());
      xmlParams.addElement("");
      xmlParams.addElement(userID);
  
      ScanInterface.ccConnector.execute(new RpcFunction(
      "costcontrol.getUserInfo",
      xmlParams,
      this));
    } else {
    	disableUserInfoBox();
    }
  }

  /**
   * Resetting the row lets a later hover over the same row fetch the details again.
   */
  private void disableUserInfoBox() {

    Popup_userinfo_box.getInstance("desktop").close_popup();

    showDisplayNameRow = -1;
  }


  /**
   * View index of the last settled selection, or -1 when nothing is selected.
   */
  private int lastSelectedTableRow = -1;

  private class MyListSelectionListener implements ListSelectionListener {

    /**
     * Ignores intermediate events so that only the final selection is recorded.
     */
    public void valueChanged(ListSelectionEvent e) {
      if (e.getValueIsAdjusting()) {
        return;
      }

      lastSelectedTableRow = ordertable.getSelectedRow();
    }
  }

  /**
   * Prints the click count of a click passed on by mouseListener.
   */
  private void tableMouseClicked(MouseEvent e) {
    System.out.println("mouseClickCount: " + e.getClickCount());
  }

  MouseListener mouseListener = new MouseListener() {
    public void mouseClicked(MouseEvent e) {
      tableMouseClicked(e);
    }

    public void mouseEntered(MouseEvent e) {
      return;

    }

    public void mouseExited(MouseEvent e) {
      return;

    }

    public void mousePressed(MouseEvent e) {
      return;

    }

    public void mouseReleased(MouseEvent e) {
      return;

    }
  };

  /**
   * An empty message clears the hit label text.
   */
  private void resetOrderreport() {
    String message = "";
    resetOrderTable(message);
    this.validate();

  }

  /**
   * Checks write access first by creating and deleting dummy.txt in the export directory; an
   * IOException shows access denied and nothing is exported. If the target already exists,
   * checkFilename returns with startExportCsv false, and the export then runs from callback after
   * the prompt.
   */
  private void exportCsvFile(String File) {


    // probe write access to the export directory
    File fFile = new File(this.panel_costcontrol.getOrderExportDirectory(), "dummy.txt");
    try {
      fFile.createNewFile();
      fFile.delete();

      final File checkFile = new File(File);

      checkFilename(checkFile);


      if (startExportCsv) {
        startExport(checkFile);
      }

    }
    catch (IOException e) {
      Popup_message_viewer.getInstance("desktop").show_popup("error_access_denied");
    }


  }

  /**
   * On success the label shows the translated message; on failure it shows the raw key in red.
   */
  private void startExport(final File checkFile) {

    String msgIvIdSaved = "file_saved";
    String msgIvIdUnSaved = "file_not_saved";

    if (saveCsvFile(checkFile)) {
      this.label_flashMsg.setText(Language.__(msgIvIdSaved));
      this.label_flashMsg.setVisible(true);
      Popup_message_viewer.getInstance("desktop").show_popup(msgIvIdSaved);
      ComponentHelper.translateCost(label_flashMsg, msgIvIdSaved);
    }

    else {
      label_flashMsg.setText(msgIvIdUnSaved);
      label_flashMsg.setForeground(Color.RED);
      label_flashMsg.setVisible(true);
      Popup_message_viewer.getInstance("desktop").show_popup(msgIvIdUnSaved);
    }

  }

  /**
   * Runs on the OptionPane thread. After "cancel_overwrite" the flag is false, so saveCsvFile
   * returns false and "file_not_saved" is reported.
   */
  private void callback(String answer) {

    if (answer.equalsIgnoreCase("overwrite_copy")) {
      startExportCsv = true;
    }
    else if (answer.equalsIgnoreCase("cancel_overwrite")) {
      startExportCsv = false;
    }

    startExport(checkFile);

  }

  /**
   * Clears the flag first, so an existing file is never written before the user answers.
   */
  private void checkFilename(final File tmpFile) {

    checkFile = tmpFile;
    startExportCsv = false;
    if (checkFile.exists()) {
      
      // ask for overwrite confirmation off the calling thread
      Runnable r = new Runnable() {
        public void run() {
          // The answer is read right after show_popup returns; "yes" overwrites and any other
          // answer cancels.
          Popup_option_pane.getInstance("desktop").show_popup(Language.__("file") + " \"" + tmpFile.getName() + "\" " + Language.__("already_exists") + "! " + Language.__("Overwrite") + "?", "print", "","");
            if (Popup_option_pane.getInstance().getAnswer().equals("yes")) 
              callback("overwrite_copy");
            else
              callback("cancel_overwrite");
          }  	
      };      
      Thread action = new Thread(r, "OptionPane");
      action.start();      
    } else {
      startExportCsv = true;
    }

  }

  /**
   * Writes the header through implodeArray and then every model row, the total row included. Each
   * cell is followed by ";", so lines end with a trailing separator, and empty or null cells stay
   * empty. Column 2 is formatted as a date, columns above 5 get a decimal comma and columns 0 to 5
   * get a leading apostrophe. Example: "12.5" in column 7 becomes "12,5;" and "A4" in column 3
   * becomes "'A4;".
   */
  private boolean saveCsvFile(File csvFile) {

    if (startExportCsv) {
      
      // Same pattern as the table renderer, so exported dates match what the table shows.
      Format formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
      
      Vector tableData = tablemodel.getDataVector();
      try {
        FileWriter fw = new FileWriter(csvFile);
        String columns[] = new String[tablemodel.getColumnCount()];

        for (int i = 0; i < tablemodel.getColumnCount(); i++) {
          columns[i] = tablemodel.getColumnName(i);
        }
        fw.append(implodeArray(columns, ";"));
        fw.append("\n");


        for (int i = 0; i < 1; i++) {
          Enumeration dataenum = tableData.elements();
          while (dataenum.hasMoreElements()) {
            Vector entryVector = (Vector) dataenum.nextElement();
            Enumeration datadata = (Enumeration) entryVector.elements();
            
            int c = 0;
            while (datadata.hasMoreElements()) {
              Object d = datadata.nextElement();
              
                try {
                  if (!d.equals("")) {
                    String ds = checkUnit(d.toString());
                    
                    if(c == 2){
                      ds = formatter.format(d);
                      
                    }
                    
                    String tmp;
                    
                    // numeric columns use a decimal comma, text columns are quoted
                    if(  c > 5){
                      tmp = ds.replace('.', ',');
                    }else{
                      tmp = "'"+ds;
                    }
                    fw.append(tmp);
                  }
                }
                catch (NullPointerException e) {}

                fw.append(";");
              c++;
            }
            fw.append("\n");
          }
        }

        fw.append("\n");
        fw.flush();
        fw.close();

        return true;
      }
      catch (IOException e) {
        System.out.println("kann nicht open");
        return false;
      }
      catch (Exception e) {
        e.printStackTrace();
        return false;
      }

    }
    return false;

  }

  /**
   * Replaces two specific unit strings with "qm" and "qcm" and returns any other value unchanged.
   */
  private String checkUnit(String unit) {
    if (unit.equals("m\u00c2\u00b2")) {
      return "qm";
    }
    else if (unit.equals("cm\u00c2\u00b2")) {
      return "qcm";
    }

    return unit;
  }

  private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

  String decodeUTF8(byte[] bytes) {
    return new String(bytes, UTF8_CHARSET);
  }

  byte[] encodeUTF8(String string) {
    return string.getBytes(UTF8_CHARSET);
  }

  /**
   * The first element is appended as it is. Each later element is round-tripped through UTF-8, has
   * its html and br tags removed or turned into spaces, has one specific character pair replaced
   * by "ae", and becomes "Flaeche qm" if it starts with "Fl". Example: ["Job",
   * "<html>Cost<br>Sum</html>"] with ";" gives "Job;Cost Sum". An empty array gives "".
   */
  public String implodeArray(String[] inputArray, String glueString) {

    String output = "";

    if (inputArray.length == 0) {
      output = "";
    }
    else {
      StringBuffer buffer = new StringBuffer();
      buffer.append(inputArray[0]);

      if (inputArray.length > 1) {

        for (int i = 1; i < inputArray.length; i++) {
          String csvValue = decodeUTF8(encodeUTF8(inputArray[i]));
          csvValue = csvValue.replace("\u00c3\u00a4", "ae").replace("<html>", "").replace("</html>", "").replace("<br>", " ").replace("<br />", " ");
          
          if( csvValue.startsWith("Fl")){
            csvValue = "Flaeche qm";
          }
          buffer.append(glueString).append(csvValue);
        }
      }
      output = buffer.toString();
    }
    return output;
  }
  
  private void disEnableOrderSearchButton(boolean status) {
    panel_costcontrol.setEditModusButton("btn_order_search", "none",
    status,
    true,
    status,
    false);

  }


  /**
   * Disables the search button, then adds the loading panel on a new thread; the thread is
   * returned so getData can join it.
   */
  private Thread startLoadingPanel(){
          
    disEnableOrderSearchButton(false);
    
    Thread t = new Thread("startLoadingPanel") {
      public void run() {          
        Panel_loadings.getInstance().setStatus("load");
        reportpanel.add(Panel_loadings.getInstance());
      }    
    };
    t.start();
    
    return t;
    
   }


  Runnable initOrderreportRun = new Runnable() {
    public void run() {
      initOrderreport();
    }
  };


  /**
   * Queues initOrderreport on the Swing event thread.
   */
  void inovekedLaterMethod() {
    SwingUtilities.invokeLater(initOrderreportRun);
  }


  public Cost_Adminclasses getAdminclasses() {
    return this.ac;

  }

  /**
   * Each button name is checked separately and case-insensitively. A search waits for the loading
   * panel thread and then queues the RPC; an interrupt queues it anyway.
   */
  public void getData() {

    panel_costcontrol.setLabelColor("label_orderreport", Panel_costcontrol.ROWE_ORANGE);
    updateOrderSearchFields();

    if (ac.getFunction().equalsIgnoreCase("btn_order_search")) {
       Thread t = startLoadingPanel();
      
       try {
        t.join();
        inovekedLaterMethod();
      } catch (InterruptedException e) {
        inovekedLaterMethod();
      }    
      System.out.println("getData load");    
    }

    if (ac.getFunction().equalsIgnoreCase("btn_order_cancel")) {
      resetOrderreport();
    }

    if (ac.getFunction().equalsIgnoreCase("btn_exportcsv")) {
      exportCsvFile(panel_costcontrol.getOrderExportFile());
    }
    
    if (ac.getFunction().equalsIgnoreCase("btn_exportcsv_new")) {
      // Fetches the data again; setResult then builds only the model and exports it, without
      // rebuilding the table.
      initOrderreport();
    }

  }

  public void setData(Object data) {
  }

  /**
   * Where a reply goes depends on ac.getFunction() at the moment it arrives, not at the moment the
   * request was sent.
   */
  public void setResult(Object data, String method) {

    if (method.equalsIgnoreCase("costcontrol.getFilteredJobs") && ac.getFunction().equalsIgnoreCase("btn_exportcsv_new")) {


      buildOrderTableModel(data);

      exportCsvFile(panel_costcontrol.getOrderExportFile());

    }else{
      

      if (method.equalsIgnoreCase("costcontrol.getFilteredJobs")) {
        buildOrderTable(data);  
      }


      if (method.equalsIgnoreCase("costcontrol.getUserInfo")) {
        showUserInfoBox(data);
      }
    }

  }

  public void setError(Object data, String method) {

  }

  /**
   * Formats non-null cells with the given pattern and shows null cells, such as the total row's
   * date, as empty text.
   */
  class DateTableCellRenderer extends DefaultTableCellRenderer {
    private Format formatter;

    public DateTableCellRenderer(String dateformatPattern) {
        formatter = new SimpleDateFormat(dateformatPattern);
    }

    public void setValue(Object value) {
        if (null!=value) {
            setText(formatter.format(value));
        } else {
            setText("");
        }
    }
}

}
