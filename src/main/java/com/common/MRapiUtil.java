/*
 * Reads one Hadoop input split line by line and turns each line into a key/value record. Each line
 * is decrypted, may be filtered by user ID and flag, and may be cut down to a permitted set of
 * columns. One of the two initialize overloads stores the split and job, then calls init. init
 * loads dpiconfig.xml, builds a map from table path to TablePrivilegeObject out of the license
 * JSON, picks the entry whose path occurs in dpi.data.path, and positions a LineReader at the
 * split start. next is then called repeatedly, and close records usage in a database when
 * cdrEnable is set. All state is in instance fields, so one instance serves one split.
 */
package com.common;

import com.server.util.Crypt;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.io.compress.CompressionCodec;
import org.apache.hadoop.io.compress.CompressionCodecFactory;
import org.apache.hadoop.mapred.FileSplit;
import org.apache.hadoop.mapreduce.InputSplit;
import org.apache.hadoop.mapreduce.JobID;
import org.apache.hadoop.mapreduce.TaskAttemptContext;
import org.apache.hadoop.util.LineReader;

public class MRapiUtil {
	private static final Log LOG = LogFactory.getLog(MRapiUtil.class
			.getName());
	private CompressionCodecFactory compressionCodecs = null;
	private long start;
	private long pos;
	private long end;
	/**
	 * Line source opened in init; it stays null until init has run, which is why close checks it.
	 */
	private LineReader in;
	/**
	 * From mapred.linerecordreader.maxlength, defaulting to Integer.MAX_VALUE; a line whose read
	 * size reaches this value is consumed but never returned by next.
	 */
	int maxLineLength;
	private Configuration job;
	/**
	 * Column indexes parsed from the matched table's fieldList; it stays null when the webkeys
	 * match or no table path matched srcpath, and trimming in next is then skipped.
	 */
	private int[] iFieldIndex = null;
	/**
	 * When non-empty, only lines whose column iUid equals this value produce output.
	 */
	private String userID = "";
	private String dpiCompress;
	private String srcpath = "";
	private String origFieldCount="10";
	private String splitStr = "\t";
	private String outSplitStr = "\t";
	private String baseFlist = "";
	private String hivePartitionName = "";
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Keyed by the table path read from the job configuration, not by table name; filled only in
	 * init.
	 */
	private Map<String, TablePrivilegeObject> tablePrivilegeObjectMap = new HashMap<String, TablePrivilegeObject>();
	private String originalTableName = "originalTable";
	private String originalTableName_hive = originalTableName + "_hive";
	private String originalTableName_mr = originalTableName + "_mr";
	private String tableNameInOrigPath = "";
	/**
	 * Column of each line holding its comma-separated flags, compared with flagInLicense in next.
	 */
	private int flagIndex = 8;// 字段索引（给定）
	private List<String> flagInLicense = new ArrayList<String>();
	private String NULLInLicense = "NULL";
	private String flagenable = Boolean.FALSE.toString();

	private String jobID = "";
	private String jobName = "";
	private long starttime = 0;
	private long finishtime = 0;

	/**
	 * nKey and nValue mirror the key and value of the last record next returned.
	 */
	public LongWritable nKey = new LongWritable();

	public Text nValue = new Text();

	private FileSplit oSplit;
	private org.apache.hadoop.mapreduce.lib.input.FileSplit nSplit;

	/**
	 * Column compared with userID.
	 */
	private int iUid = 1;
	private long recordsCount = 0;
	private String CDRUserID = "";

	private SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");

	private boolean cdrEnable = false;
	private String webkeyFromUser ="";
	private String webkeyFromXml="";
    String thisTablePathFromXml="";
    private String dpiconfigXmluri="";
	// 压缩输入且不从文件开头读取时，不读取任何记录
	private boolean skipSplit = false;

	public void initialize(Configuration job, FileSplit genericSplit)
			throws IOException, InterruptedException {
		this.oSplit = genericSplit;
		this.job = job;
		// Old-API overload: oSplit is set here and nSplit stays null, which is how init tells the
		// two entry points apart.
		this.jobID = job.get("mapred.job.id");
		this.jobName = job.get("mapred.job.name");
		init();
	}

	public void initialize(InputSplit genericSplit,
			TaskAttemptContext context) throws IOException, InterruptedException {
		this.nSplit = (org.apache.hadoop.mapreduce.lib.input.FileSplit) genericSplit;
		this.job = context.getConfiguration();
		JobID jid = context.getJobID();
		this.jobID = jid.getJtIdentifier();
		this.jobName = context.getJobName();
		init();
	}

	/**
	 * process config.
	 * 
	 * @throws IOException
	 */
	public void init() throws IOException, InterruptedException {
		LOG.info("DPIInputformat version 1.0.2");
		
		// Stored as a long such as the 14-digit yyyyMMddHHmmss form; close builds finishtime the
		// same way for the usage record.
		starttime = Long.parseLong(sdf2.format(new Date()));
		LOG.warn("jobID is:" + this.jobID);
		LOG.warn("jobName is:" + this.jobName);
		final Path file;
		if (oSplit != null) {
			this.start = oSplit.getStart();
			this.end = start + oSplit.getLength();
			file = oSplit.getPath();
		} else {
			this.start = nSplit.getStart();
			this.end = start + nSplit.getLength();
			file = nSplit.getPath();
		}
		String namenode = job.get("fs.defaultFS");
		dpiconfigXmluri = namenode + "/user/telecom/dpiconfig.xml";
		LOG.warn("dpiconfig.xml path" + dpiconfigXmluri);
		FileSystem fs = file.getFileSystem(job);
		// Merges dpiconfig.xml into the job configuration, so cdrEnable, webkey, otherTableList
		// and the table path keys read below exist only after this call.
		job.addResource(fs.open(new Path(dpiconfigXmluri)));
		cdrEnable = job.getBoolean("cdrEnable", false);

		hivePartitionName = job.get("hivePartitionName");
		this.maxLineLength = job.getInt(
				"mapred.linerecordreader.maxlength",
				Integer.MAX_VALUE);
		this.compressionCodecs = new CompressionCodecFactory(job);
		final CompressionCodec codec = compressionCodecs.getCodec(file);
		
		String sLicenseData = job.get("dpi.license.data", "");
		
        webkeyFromUser = job.get("dpi.license.web.data", "");
        webkeyFromXml = job.get("webkey");
        flagenable = job.get("dpi.flag.enable", "false");

		// Only logged; init carries on without stopping the job.
		if (sLicenseData.equals("")&&(!webkeyFromUser.equals(webkeyFromXml))) {
			System.out.println("dpi license key not found ! please set dpi.license.data");
			LOG.error("dpi license key not found!");
		}
		srcpath = job.get("dpi.data.path");
		LOG.warn("srcpath:" + srcpath);
		// check key
        if (!webkeyFromUser.equals(webkeyFromXml)) {
			dpiCompress = job.get("dpi.output.compress", "false");
			String sFieldList = Crypt.decrypt(sLicenseData);
			LOG.warn("sFieldList:" + sFieldList);
			JSONObject jsonObject = JSONObject.fromObject(sFieldList);
			String trStr = jsonObject.getString("BaseTimeRange");
			// 设置匹配字段
			try {
				// Flag is optional in the license; when absent, flagInLicense stays empty.
				flagInLicense = Arrays.asList(jsonObject.getString("Flag").split(","));
			} catch (JSONException e) {
			}
            userID = jsonObject.getString("userID").trim();
			baseFlist = jsonObject.getString("BaseFieldList");
			CDRUserID = jsonObject.getString("CDRUserID");
			
			//解析dpiconfig.xml中的tableList， 封装成一个map
			String origTablePathFromXML_hive = job.get(originalTableName_hive);
			TablePrivilegeObject tpoOriginal_hive = new TablePrivilegeObject(originalTableName_hive, baseFlist, trStr,origFieldCount);
			tablePrivilegeObjectMap.put(origTablePathFromXML_hive, tpoOriginal_hive);
			
			String origTablePathFromXML_mr = job.get(originalTableName_mr);
			TablePrivilegeObject tpoOriginal_mr = new TablePrivilegeObject(originalTableName_mr, baseFlist, trStr,origFieldCount);
			tablePrivilegeObjectMap.put(origTablePathFromXML_mr, tpoOriginal_mr);
			
			//解析dpiconfig.xml中的otherTablePahtConfig，放到一个map中
			String[]otherTableList=job.get("otherTableList").split(",");
			
			for(String tableEntry:otherTableList){
				String[]tableAndFieldcount=tableEntry.split("\\|");
				String table=tableAndFieldcount[0];
				String fieldCount=tableAndFieldcount[1];
				try{
					String tableFieldlist = jsonObject.getString(table+"FieldList");
					String tableTimerange = jsonObject.getString(table+"TimeRange");
					// 拥有该表，但是没有使用该表的权限时
					if(tableTimerange.equals("empty")){
						continue;
					}else{
						String tablePathFromXML = job.get(table);
						TablePrivilegeObject tpo = new TablePrivilegeObject(table,tableFieldlist,tableTimerange,fieldCount);
						tablePrivilegeObjectMap.put(tablePathFromXML, tpo);
					}
				}catch (JSONException e) {
					LOG.warn("table:"+table+" exists in dpiconfig.xml(otherTableList) but not in licence key!");
				}
			}
			//筛选出dpiconfig.xml中定义的 和当前作业输入目录的table
			
			for (Map.Entry<String, TablePrivilegeObject> entry : tablePrivilegeObjectMap.entrySet()) {
				String tablePath = entry.getKey();
				if (srcpath.indexOf(tablePath) != -1) {
					thisTablePathFromXml = tablePath;
				}
			}
		     LOG.warn("thisTablePathFromXml:"+thisTablePathFromXml);
		     if(!thisTablePathFromXml.equals("")){
		    	 LOG.warn("tablename: "+tablePrivilegeObjectMap.get(thisTablePathFromXml).tableName);
		 		// For example, a fieldList of "0,2,5" gives iFieldIndex {0,2,5}; a non-numeric
		 		// entry throws NumberFormatException out of init.
		 		String[] ifd = tablePrivilegeObjectMap.get(thisTablePathFromXml).fieldList.split(",");
		 		iFieldIndex = new int[ifd.length];
		 		for (int i = 0; i < ifd.length; i++) {
		 			iFieldIndex[i] = Integer.parseInt(ifd[i]);
		 		}
		     }else {
		         LOG.error("orgiPath not exists in tablePathFromXml(dpiconfig.xml)");
             }
		}
		
		FSDataInputStream fileIn = null;
		if (oSplit != null) {
			fileIn = fs.open(oSplit.getPath());
		} else {
			fileIn = fs.open(nSplit.getPath());
		}

		boolean skipFirstLine = false;
		// Compressed streams cannot seek, so the whole file is read from its beginning with end
		// unbounded, and only the split starting at 0 yields records.
		if (codec != null) {

			in = new LineReader(codec.createInputStream(fileIn), job);
			end = Long.MAX_VALUE;
			if (start != 0) {
				skipSplit = true;
			}
		} else {
			// Backs up one byte so the partial first line can be discarded below; a line crossing
			// the boundary belongs to the previous split.
			if (start != 0) {
				skipFirstLine = true;
				--start;
				fileIn.seek(start);
			}
			in = new LineReader(fileIn, job);
		}
		if (skipFirstLine) { // skip first line and re-establish "start".
			// For example, with start 100 the seek goes to 99. If byte 99 is the newline, readLine
			// consumes 1 byte and start returns to 100, so a line beginning exactly at the
			// boundary is kept.
			start += in.readLine(new Text(), 0,
					(int) Math.min(Integer.MAX_VALUE, end - start));
		}
		this.pos = start;
		// Publishes the reader's starting offset; next updates it to each line's start.
		job.setLong("map.input.offset", pos);
	}

	// /////////////////RecordReader////////////////////
	int count = 0;

	public boolean next(LongWritable key, Text value)
			throws IOException {
		if (skipSplit) {
			return false;
		}
		int fieldCount = 0;
		// Table and date-partition checks run on every call, before any line is read.
		if (!webkeyFromUser.equals(webkeyFromXml)) {
			if (!tablePrivilegeObjectMap.containsKey(thisTablePathFromXml)) {
				// 客户没有使用该表的权限，直接返回false，
				System.out.println("you do not have the privilege to use this table");
				LOG.error("you do not have the privilege to use table:"
						+ tableNameInOrigPath);
				return false;
			}
			fieldCount = Integer.parseInt(tablePrivilegeObjectMap.get(thisTablePathFromXml).fieldCount);
            // 检查客户是否使用使用该分区的权限
			String[] srcpathArr = srcpath.split("/");
			String dateInPath = "";
			String thisTableTimeRange = tablePrivilegeObjectMap.get(thisTablePathFromXml).timeRange;
			// The partition value comes from a path segment "name=value" whose name equals
			// hivePartitionName; the last matching segment wins.
			for (String findPartitionPart : srcpathArr) {
				if (findPartitionPart.indexOf(hivePartitionName + "=") != -1) {
					dateInPath = findPartitionPart.split("=")[1];
				}
			}
			// No partition in the path, or a range of "empty", means no date limit.
			if (dateInPath.equals("") || thisTableTimeRange.equals("empty")) {
				// 本表不限制使用时间段，不需要做判断
			} else {
				String[] timeRange = thisTableTimeRange.split(",");
				Date dataDate;
				try {
					dataDate = sdf.parse(dateInPath);
					Date startdate = sdf.parse(timeRange[0]);
					Date enddate = sdf.parse(timeRange[1]);
					// The range "start,end" in yyyyMMdd is inclusive at both ends; a parse failure
					// only prints the stack trace and reading goes on.
					if (dataDate.equals(startdate) || dataDate.equals(enddate)
							|| (dataDate.after(startdate) && dataDate.before(enddate))) {
						// 客户能使用该日期分区的数据
					} else {
						// 客户没有使用该日期分区的权限

						System.out.println("you are not permitted to date:["+ dataDate+ "],skip this partition!");
						LOG.error("you are not permitted to date:[" + dataDate+ "],skip this partition!");
						return false;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}// end  limit timeRange for user

		}

		while (pos < end) {

			count++;
			Text textTemp = new Text();
			// The length limit is never below maxLineLength, so a line starting before end is read
			// whole even if it runs past end.
			int newSize = in.readLine(textTemp, maxLineLength,
					Math.max((int) Math.min(Integer.MAX_VALUE, end - pos),
							maxLineLength));
			// Zero bytes read means end of stream.
			if (newSize == 0) {
				return false;
			}

			byte[] allbytes = textTemp.copyBytes();
			// Each line is decrypted on its own before it is split on tabs.
			allbytes = Crypt.newnewdecrypt(allbytes);

			String sFields[] = (new String(allbytes, "UTF-8")).trim().split(splitStr);
			 
			String sValue = "";
			boolean skipLine = false;

			// Requires the line to have at least iUid + 1 columns.
			if (!userID.equals("") && !userID.equals(sFields[iUid])) {
				skipLine = true;
			}
			
			if (!skipLine) {
				if ("true".equals(flagenable)&&(!webkeyFromUser.equals(webkeyFromXml))) {

					// A line is kept if any of its flags is in the license list, if both its first
					// flag and the first license flag are empty, or if the license list contains
					// "NULL".
					skipLine = true;
					String[] flagInLineArr = new String[0];
					try {
						flagInLineArr = sFields[flagIndex].split(",");
					} catch (ArrayIndexOutOfBoundsException e) {
						continue;
					}
					for (String flagInLine : flagInLineArr) {
						if (flagInLicense.contains(flagInLine)) {
							// exists license contains line flag,break
							skipLine = false;
							break;
						} else if ("".equals(flagInLineArr[0])
								&& "".equals(flagInLicense.get(0))) {
							// license is '' and line is '',break
							skipLine = false;
							break;
						} else if (flagInLicense.contains(NULLInLicense)) {

							skipLine = false;
							break;
						} else {
							continue;
						}
					}
					if (skipLine)
						continue;
				}
				if (iFieldIndex != null) {// 对输出的字段进行裁剪
					Map<Integer, Integer> fieldMap = new HashMap<Integer, Integer>();
					for (Integer f : iFieldIndex)
						fieldMap.put(f, 1);
					// Compress mode emits only permitted columns, in list order, joined by tabs.
					// For example, {0,2,5} on a 4-column line gives "c0\tc2", with index 5
					// dropped.
					if ("true".equals(dpiCompress) && iFieldIndex.length != 0) {
						sValue = sFields[iFieldIndex[0]];

						for (int i = 1; i < iFieldIndex.length; i++) {
							if (iFieldIndex[i] <= sFields.length - 1)
								sValue += (outSplitStr + sFields[iFieldIndex[i]]);
						}
					} else {
						// This mode keeps column positions and blanks the columns that are not
						// permitted. For example, fieldCount 4 with {0,2} gives "c0\t\tc2\t"; a
						// permitted column missing from the line adds nothing.
						for (int i = 0; i < fieldCount; i++) {
							if (fieldMap.containsKey(i)) {

								try {
									sValue += (i == fieldCount - 1) ? sFields[i] : sFields[i]
											+ outSplitStr;
								} catch (ArrayIndexOutOfBoundsException e) {
								}
							} else {
								if (i != fieldCount - 1) {// 最后一个输出字段后不添加分隔符
									sValue += outSplitStr;
								}
							}
						}
					}
				}

			}
			// The offset is published before pos advances, so it is the line's start, while the
			// returned key is the position after the line.
			job.setLong("map.input.offset", pos);
			pos += newSize;
			int notNullFieldCount = 0;
			for (String field : sValue.split(outSplitStr)) {
				if (!field.equals("")) {
					notNullFieldCount++;
				}
			}
			// With matching webkeys, the full decrypted line replaces sValue, discarding both the
			// userID filter and trimming.
			if (webkeyFromUser.equals(webkeyFromXml)) {
				sValue = new String(allbytes, "UTF-8");
			}

			// An empty result or a line at or above maxLineLength is skipped, and the loop reads
			// the next line.
			if (newSize < maxLineLength&& !sValue.equals("")) {
				if (iFieldIndex != null&& notNullFieldCount == iFieldIndex.length) {
					key.set(pos);
					value.set(sValue);
					nKey.set(pos);
					nValue.set(sValue);
					// recordsCount feeds the usage record written in close.
					recordsCount++;
					return true;
				} else {
					key.set(pos);
					value.set(sValue);
					nKey.set(pos);
					nValue.set(sValue);
					recordsCount++;
					return true;
				}
				
			}
		}
		return false;
	}

	/**
	 * write cdr when this jobs end.
	 */
	public void close() throws IOException {
		if (cdrEnable) {
			// 是否需要记录此次dpi作业的cdr
			ResourceBundle rb = ResourceBundle.getBundle("db");
			Utils.getConnection(rb.getString("url"),
					rb.getString("username"), rb.getString("password"),
					rb.getString("database"));

			// A job ID or name that is null or empty is recorded as "NOT_MR".
			jobID = (jobID != null && !"".equals(jobID)) ? jobID : "NOT_MR";
			jobName = (jobName != null && !"".equals(jobName)) ? jobName
					: "NOT_MR";
			finishtime = Long.parseLong(sdf2.format(new Date()));
			// 记录cdr
			String insertCdrSql = "insert into shcdr(userid,starttime,finishtime,srecords,sfields,tablename,sjobid,sjobname) values(?,?,?,?,?,?,?,?)";
			String thisTableFieldList = tablePrivilegeObjectMap.get(thisTablePathFromXml).fieldList;
			// No row is inserted when no record was returned.
			if (recordsCount != 0) {
				Utils.insertCDR(insertCdrSql, CDRUserID, starttime, finishtime,
						recordsCount, thisTableFieldList, tableNameInOrigPath, jobID, jobName);
			}
			Utils.close();
			LOG.warn("shcdr: " + CDRUserID + "," + starttime + "," + finishtime
					+ "," + recordsCount + "," + thisTableFieldList + ","
					+ tableNameInOrigPath + "," + jobID + "," + jobName);
		}

		if (in != null)
			in.close();
	}

	public float getProgress() throws IOException {
		// A zero-length split reports 0; for compressed input, end is Long.MAX_VALUE, so the ratio
		// stays near 0.
		if (start == end) {
			return 0.0f;
		} else {
			return Math.min(1.0f, (pos - start) / (float) (end - start));
		}
	}
}
