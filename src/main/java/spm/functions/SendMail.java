/*
 * Mails a scanned file by launching an external send program found under a root directory taken
 * from an environment variable. createMail builds the file path in the system temp directory and
 * takes the recipient from the print email setting. The subject is a translated prefix plus the
 * output file name built by setFilename. A static helper reads a whole file into a byte array.
 */
package spm.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import rowe.common_components.interfaces.params.Set_Get_Param;
import rowe.common_components.language.Language;

/**
 * Functions for sendmail
 * 
 */

public class SendMail 
{
	//Attributes
	private static SendMail instance = null;
	private Set_Get_Param set_get_param;
	
	
	public SendMail()
	{	
		set_get_param = Set_Get_Param.getNew();
	}
	
	/**
	 * Get instance of this class
	 * 
	 * @return SendMail
	 */
	public static SendMail getInstance()
	{
		if(instance==null)
			instance = new SendMail();
		return instance;
	}
	
	/**
	 * Read Byte from a file
	 * @param file
	 * @return Returns the file content
	 * @throws IOException
	 */
	public static byte[] getBytesFromFile(File file) throws IOException 
	{
		// Reads until the array is full or the stream ends; a short read throws, naming the file.
		InputStream is = new FileInputStream(file);
		long length = file.length();
		byte[] bytes = new byte[(int)length];
		int offset = 0;
		int numRead = 0;
		while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0)
			offset += numRead;
	
		if (offset < bytes.length)
			throw new IOException("Could not completely read file "+file.getName());
	
		is.close();
		return bytes;
	}

	
	/**
	 * Send Mail
	 * @param filename
	 * @param extension
	 */
	public void createMail(String filename, String extension)
	{
		try
		{
			Set_Get_Param set_get_mail = Set_Get_Param.getNew();
			String mail_address = set_get_mail.getparamvalue("print", "email");
			
			String tmpdir = System.getProperty("java.io.tmpdir");
			// Adds the separator only when it is missing, since java.io.tmpdir may or may not end
			// with one.
			if (!tmpdir.endsWith(File.separator))
				tmpdir = tmpdir + File.separator;
			String filepath = tmpdir + filename + "." + extension;
			
			// An empty address is passed as NONE, so the -to argument is never a bare smtp:
			// prefix.
			if(mail_address.length() == 0)
				mail_address = "NONE";
			
			String subject = Language.__("subject_mail") + ": " + setFilename();
			String email = mail_address;
			String sendExe = "bin\\SendTo.exe";
			File rootDir = new File(System.getenv("ROWERIP_ROOT"));
			String[] execCmd = new String[] {
					new File(rootDir, sendExe).getAbsolutePath(),
					"-to", "smtp:" + email,
					"-subject", subject,
					"-files", filepath };
			
			// Runs with the root directory as working directory; the process is not waited for and
			// its output is not read.
			Runtime.getRuntime().exec(execCmd, null, rootDir);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private String setFilename()
	{
		String filename = "";
		String filename_tmp = Set_Get_Param.getInstance().getparamvalue("print", "filename");
    	// Zero digits means no number is added. Otherwise the number is left-padded with zeros to
    	// the digit count and put where the name has a %, or appended at the end. For example,
    	// name plan%A with 3 digits and number 12 gives plan + 0 + 12 + A = plan012A.
    	if(getDigits() > 0)
    	{
    		String number = "";
    		number = Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
    		int digits = Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "filename_number_digits"));
    		if(number.length() < digits)
    		{
    			int zeros = digits - number.length();
    			for(int i=0;i<zeros;i++)
    				filename = filename + "0";
    		}
    		if(filename_tmp.contains("%"))
    		{
    			// Only the text before the first % and the text up to a second % are used; a
    			// trailing % yields just the prefix.
    			String [] name = filename_tmp.split("%"); 
    			if(name.length>1)
    				filename_tmp = name[0] + filename + Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number") + name[1];
    			else
    				filename_tmp = name[0] + filename + Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
    		}
    		else
    			filename_tmp = filename_tmp + filename + Set_Get_Param.getInstance().getparamvalue("print", "filename_add_number");
    	}
    	
    	// The extension is the translated file_format setting.
    	String extension = "." + Language.__(Set_Get_Param.getInstance().getparamvalue("print", "file_format"));
		filename_tmp = filename_tmp + extension;
		
		return filename_tmp;
	}
	
	private int getDigits()
	{
		return Integer.valueOf(Set_Get_Param.getInstance().getparamvalue("print", "filename_number_digits"));
	}
	
	
	private void send()
	{
		// Opens aaemail.eml from the temp directory through cmd /c.
		String tmp_dir = System.getProperty("java.io.tmpdir");
		String filename = tmp_dir + "aaemail.eml";
		
		try 
		{
		     ProcessBuilder pb = new ProcessBuilder("cmd", "/c", filename);
		     pb.start();                      
		} 
		catch (IOException e) 
		{
		     e.printStackTrace();
		}
			
	}
}
