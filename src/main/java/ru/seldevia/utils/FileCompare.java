package ru.seldevia.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
* Пример сравнения файлов в двух директориях
*
* Имеем два проекта, один из которых модифицирован кастомером (ORD)
* другой родной (LIBRARY)
* Подразумеваем, что кастомер НЕ трогал начинку файлов
* 
*    1. проход по дереву каталогов
*    2. проверка каждо-го файлика
*       - сравнением по имени и пути
*          - если нуулевой результат
*          - смотрим все файлы с этим именем в LIBRARY
*   ведем счетчик по видам ошибок  
* 
*/

public class FileCompare implements Runnable{
    
    //кастомные каталоги для проверки
    String libraryPath = "C:\\Projects\\WEB_LIBRARY\\";
    /**
     * LNHB is searched only when a file is found neither at the mirrored LIBRARY path nor anywhere
     * else under libraryPath.
     */
    String lnhbPath = "C:\\Projects\\LNHB_WEBOFFICE\\";
    /**
     * Every entry of ordPaths must begin with this prefix, because its length is cut off the front
     * of each scanned path before the LIBRARY prefix is put in its place.
     */
    String ordPath = "C:\\Projects\\ORD\\";
    
    /**
     * Both borders are four characters wide, so a file line and a directory line at the same depth
     * line up in the log.
     */
    String fileBorder = "|   ";
    String dirBorder = "|---";
    
    String currentPath = "";
    
    String logPath = "C:\\log\\";
    
    /** выходной поток */
    PrintWriter fout = null;
    
    //счетчики фактов найденных совпадений и ошибок:
    
    int countFullEqualFiles = 0;
    int countPathEqualAndChangedFiles = 0;
    int countNotFoundFiles = 0;
    int countEqualFilesFindedInLibraryProject = 0;
    int countFilesFindedInLibraryProject = 0;
    
    int countFullEqualFilesFindedInLNHBProject = 0;
    int countFilesFindedInLNHBProject = 0;
    int countEqualFilesFindedInLNHBProject = 0;
    int countPathEqualFilesFindedInLNHBProject = 0;
 
    /* список расширений файлов для проверки */
    private List fileType = new ArrayList();
    
    /**
     * Subtrees of ORD that are scanned, in this order; each gets its own header line in the log.
     */
    private List ordPaths = new ArrayList();
 
    public FileCompare(String[] argv){
        
        //файлы только java, xml, properties, jsp, html, js и config
        fileType.add("java");
        fileType.add("xml");
        fileType.add("properties");
        fileType.add("jsp");
        fileType.add("html");
        fileType.add("js");
        fileType.add("config");

        ordPaths.add("C:\\Projects\\ORD\\webtop\\weblibrary\\");
        ordPaths.add("C:\\Projects\\ORD\\src\\ru\\documentum\\weblibrary\\");
    }
    
    /**
     *      метод для определения уровня вложенности
     */
    public int getCurrentDepth(String filePath){
        // Depth is the number of backslashes, e.g. C:\Projects\ORD\webtop gives 3; forward slashes
        // are not counted.
        int result = 0;
        while(filePath.indexOf("\\") > -1){
            filePath = filePath.substring(filePath.indexOf("\\")+1);
            result ++;
        }
        return result;
    }
    
    /**
     *      метод для прорисовки границ дерева в логе
     *      в зависимости от вложенности
     */
    public String getFileTreeBorder(File file){
        String result = "";
        String tmpPath = file.getParent();
        if(file.isFile()){
            // обработка файла
            if (tmpPath == null){
                result = fileBorder;
            } else {
                // The parent's depth minus one sets the indent: a file whose parent is
                // C:\Projects\ORD\webtop gets two file borders plus four spaces, a directory there
                // gets two file borders plus dirBorder.
                for (int i = 0; i < getCurrentDepth(tmpPath)-1; i++){
                    result += fileBorder;
                }
                result += "    ";
            }
        } else {
            // обаботка дирикторий
            if (tmpPath == null){
                result = dirBorder;
            } else {
                for (int i = 0; i < getCurrentDepth(tmpPath)-1; i++){
                    result += fileBorder;
                }
                result += dirBorder;
            }
        }
        return result;
    }
    
    public static void main(String[] argv){
        FileCompare fileCompare = new FileCompare(argv);
        fileCompare.run();
    }
    
    /**
     * Метод run() выполняет запуск всех методов
     */
    public void run(){
        
        // файлы LIBRARY
        File projectLIBRARYDir = new File(libraryPath);

        // файлы LNHB
        File projectLNHBDir = new File(lnhbPath);

        // файлы ORD 
        File projectORDDir = new File(ordPath);

        List libraryFiles = null;
        List LNHBFiles = null;
        List ORDFiles = null;
        
        try {
            /* создаем log файл */
            File logFile = new File(logPath);
            // The directory is created first, because createNewFile fails when the parent
            // directory is missing.
            if (!logFile.exists()) {
                logFile.mkdirs();
            }
            logFile = new File(logPath+"search.log");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            
            // FileOutputStream without append truncates, so each run replaces the previous
            // search.log.
            OutputStream logOutput = new FileOutputStream(logFile);

            fout = new PrintWriter(logOutput);

            // fout must be open before scanning, since getFileListing writes a line for every
            // directory and every allowed file.
            for (int i = 0;i<ordPaths.size();i++){
                String path = (String) ordPaths.get(i);
                fout.println("====="+path+"=====");
                projectORDDir = new File(path);
                ORDFiles = getFileListing(projectORDDir);
            }
            
            fout.println("==============");
            fout.println("=====ИТОГ=====");
            fout.println("==============");
            fout.println("Сравнение ORD и LIBRARY");
            fout.println("Полностью совпадающих файлов (вкл. путь): "+ countFullEqualFiles);
            fout.println("Файлов находящихся в одинаковых каталогах, но с разным содержанием: "+ countPathEqualAndChangedFiles);
            fout.println("Файлов найденных в LIBRARY с одинаковым именем и содержанием, но с несовп. путем: "+ countEqualFilesFindedInLibraryProject);
            fout.println("Файлов найденных в LIBRARY с одинаковым именем, НЕодинаковым содержанием и с НЕсовп. путем: "+ countFilesFindedInLibraryProject);
            fout.println("==============");
            fout.println("Сравнение ORD и LNHB");
            fout.println("Файлов найденных в LNHB с одинаковым именем и содержанием (вкл. путь): "+ countFullEqualFilesFindedInLNHBProject);
            fout.println("Файлов находящихся в одинаковых каталогах, но с разным содержанием: "+ countPathEqualFilesFindedInLNHBProject);
            fout.println("Файлов найденных в LNHB с одинаковым именем и содержанием, но с несовп. путем: "+ countEqualFilesFindedInLNHBProject);
            fout.println("Файлов найденных в LNHB с одинаковым именем, НЕодинаковым содержанием и с НЕсовп. путем: "+ countFilesFindedInLNHBProject);
            fout.println("==============");
            fout.println("Отсутствующих файлов в LIBRARY и LNHB :"+ countNotFoundFiles);
            fout.println("==============");
            // The total adds every counter, so a file with several copies found elsewhere adds one
            // per copy.
            int countOfAll = 0;
            countOfAll = countNotFoundFiles + countFullEqualFiles +
                    countPathEqualAndChangedFiles +
                    countEqualFilesFindedInLibraryProject +
                    countFilesFindedInLibraryProject +
                    countFullEqualFilesFindedInLNHBProject +
                    countPathEqualFilesFindedInLNHBProject +
                    countEqualFilesFindedInLNHBProject +
                    countFilesFindedInLNHBProject;
                    fout.println( "ИТОГО проверено: " + countOfAll);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch(Exception e){
            e.printStackTrace();
        } finally {
            // Closing the writer also closes logOutput; the field is reset so a later run starts
            // from a new writer.
            if ( fout != null ){
                fout.close();
                fout = null;
            }
        }
    }
    
    /**
     *      метод для поиска файла в другом каталоге
     *
     */
    public List getFileInOtherPath(File path, String fileName) throws FileNotFoundException {
        // Throws FileNotFoundException for a missing directory and IllegalArgumentException for a
        // non-directory or unreadable one.
        validateDirectory(path);
        List result = new ArrayList();
        
        //получаем все вложенные объекты в текущей директории
        File[] filesAndDirs = path.listFiles();
        List filesDirs = Arrays.asList(filesAndDirs);
        Iterator filesIter = filesDirs.iterator();
        File file = null;

        //перебираем объекты
        while ( filesIter.hasNext() ) {
            // текущий объект
            file = (File)filesIter.next();
            // Anything that is not a regular file is treated as a directory and searched
            // recursively.
            if ( !file.isFile() ){
                //продолжаем рекурсию для поиска файлов в под деректории
                List deeperList = getFileInOtherPath(file, fileName);
                result.addAll(deeperList);
            } else {
                if (isAllowFileType(file)){
                    // Файл разрешенного типа:
                    if (fileName.equals(file.getName())){
                        //если имена файлов совпадают
                        result.add(file);
                    }
                }
            }
        }
        Collections.sort(result);
        return result;
    }
    
    
    /**
     * метод сравнения расширения файла со списком расширений для проверки
     * true - файл используется
     * false - файл не проверяется
     */
    boolean isAllowFileType(File file){
        boolean result = false;
        String tmpFileName = file.getName();
        // Without a dot lastIndexOf gives -1, so the whole name is compared; a file named "java"
        // counts as an allowed type. Comparison ignores case.
        String tmpFileType = tmpFileName.substring(tmpFileName.lastIndexOf(".")+1);
        for(int i = 0; i < fileType.size(); i++){
            if (tmpFileType.equalsIgnoreCase((String)fileType.get(i))){
                result = true;
                return result;
            }
        }
        return result;
    }
    
    /**
     * сравнение файлов
     */
    public boolean isEqualFiles(File file1, File file2){
        // сравнение только по размеру
        boolean result = true;
        // Files of equal length count as equal even if their contents differ.
        if (file1.length() != file2.length()){
            result = false;
        }
        return result;
    }
    
    
    /**
     * метод обхода дерева каталогов и сбора файлов
     *
     */
    public List getFileListing(File aStartingDir) throws FileNotFoundException {
        validateDirectory(aStartingDir);
        List result = new ArrayList();
        
        //получаем все вложенные объекты в текущей директории
        File[] filesAndDirs = aStartingDir.listFiles();
        List filesDirs = Arrays.asList(filesAndDirs);
        Iterator filesIter = filesDirs.iterator();
        File file = null;
        
        //перебираем объекты
        while ( filesIter.hasNext() ) {
            // текущий объект
            file = (File)filesIter.next();
            // The result holds every entry, directories and files of any extension, while only
            // allowed types are compared and counted.
            result.add(file);
            
            if ( !file.isFile() ){
                //продолжаем рекурсию для поиска файлов в под деректории
                fout.println(getFileTreeBorder(file)+file.getName());
                List deeperList = getFileListing(file);
                result.addAll(deeperList);
            } else {
                if (isAllowFileType(file)){
                    // Файл разрешенного типа:

                    // ищем файл в Library path
                    // заменем пути для выбора нужного файла из LIBRARY
                    
                    String filePath = file.getPath();
                    // Maps an ORD path onto LIBRARY by prefix length, e.g.
                    // C:\Projects\ORD\webtop\weblibrary\a.jsp becomes
                    // C:\Projects\WEB_LIBRARY\webtop\weblibrary\a.jsp.
                    if(filePath.length() > 0){
                        filePath = libraryPath + filePath.substring(ordPath.length());
                    }
                    File findedFile = new File(filePath);
                    if (findedFile != null){
                        if (findedFile.exists()){
                            String tmpStr = getFileTreeBorder(file)+file.getName()+"  - нашли в ["+libraryPath+"] путь совпадает";
                            if (!isEqualFiles(file, findedFile)){
                                tmpStr += ", но имеются отличия ";
                                countPathEqualAndChangedFiles ++;
                            } else {
                                countFullEqualFiles ++;
                            }
                            fout.println(tmpStr);
                        } else {
                            //ищем файл в других каталогах Library path
                            List findedFiles = getFileInOtherPath(new File(libraryPath), findedFile.getName());
                            // отслеживаемые файлы в LIBRARY имеют дополнительную копию(ы)
                            if(findedFiles.size() > 0){
                                fout.println(getFileTreeBorder(file)+file.getName()+"  - нашли в ["+libraryPath+"], путь не совпадает:");
                                // Each copy found is compared and counted separately, so one ORD
                                // file can add to both LIBRARY counters.
                                for (int i = 0; i < findedFiles.size(); i++){
                                    String tmpStr = getFileTreeBorder(file) + " - " + findedFiles.get(i);
                                    // сравниваем содержимое найденного файла с ORD
                                    if (!isEqualFiles(file, (File)findedFiles.get(i))){
                                        countFilesFindedInLibraryProject ++;
                                        tmpStr += ", имеются отличия ";
                                    } else {
                                        countEqualFilesFindedInLibraryProject ++;
                                    }
                                    fout.println(tmpStr);
                                }
                            } else{
                                // ищем файл в других каталогах web Library path
                                // замена путей для поиска нужного файла в дирекории LNHB
                                filePath = lnhbPath + filePath.substring(libraryPath.length());
                                // filePath already starts with libraryPath here, so the line above
                                // swaps that prefix for lnhbPath, e.g.
                                // C:\Projects\WEB_LIBRARY\webtop\a.jsp becomes
                                // C:\Projects\LNHB_WEBOFFICE\webtop\a.jsp.
                                findedFile = new File(filePath);
                                if (findedFile != null){
                                    if (findedFile.exists()){
                                        String tmpStr = getFileTreeBorder(file)+file.getName()+"  - нашли в ["+lnhbPath+"] путь совпадает";
                                        if (!isEqualFiles(file, findedFile)){
                                            countPathEqualFilesFindedInLNHBProject ++;
                                            tmpStr += ", но имеются отличия ";
                                        } else {
                                            countFullEqualFilesFindedInLNHBProject ++;
                                        }
                                        fout.println(tmpStr);
                                    } else {
                                        //ищем файл в других каталогах LNHB
                                        findedFiles = getFileInOtherPath(new File(lnhbPath), findedFile.getName());
                                        // отслеживаемые файлы в LNHB имеют дополнительную копию
                                        if(findedFiles.size() > 0){
                                            fout.println(getFileTreeBorder(file)+file.getName()+"  - нашли в ["+lnhbPath+"], путь не совпадает:");
                                            for (int i = 0; i < findedFiles.size(); i++){
                                                String tmpStr = getFileTreeBorder(file) + " - " + findedFiles.get(i);
                                                // сравниваем содержимое найденного файла с ORD
                                                if (!isEqualFiles(file, (File)findedFiles.get(i))){
                                                    countFilesFindedInLNHBProject ++;
                                                    tmpStr += ", имеются отличия ";
                                                } else {
                                                    countEqualFilesFindedInLNHBProject ++;
                                                }
                                                fout.println(tmpStr);
                                            }
                                        } else {
                                            // A file counts as missing only after both the
                                            // mirrored path and the name search failed in LIBRARY
                                            // and in LNHB.
                                            countNotFoundFiles ++;
                                            fout.println(getFileTreeBorder(file)+file.getName()+"  - ОТСУТСТВУЕТ!");
                                        }
                                    } // end of if (findedFile.exist())
                                } else {
                                    countNotFoundFiles ++;
                                    fout.println(getFileTreeBorder(file)+file.getName()+"  - ОТСУТСТВУЕТ!");
                                } // end of if(findedFile != null)
                            } // end of if (findedFiles.size() > 0)
                        } // end of if (findedFile.exist())
                    } else {
                        countNotFoundFiles ++;
                        fout.println(getFileTreeBorder(file)+file.getName()+"  - ОТСУТСТВУЕТ!");
                    } // end of  if (findedFile != null)
                } // end of   if (isAllowFileType(file))
            }
        }
        
        // здесь все файлы заданного каталога
        return result;
    }
    
    /**
     * Only a missing directory raises the checked exception; the other cases are unchecked and end
     * run() through its generic catch.
     */
    private static void validateDirectory (File aDirectory) throws FileNotFoundException {
        if (aDirectory == null) {
            throw new IllegalArgumentException("Directory should not be null.");
        }
        if (!aDirectory.exists()) {
            throw new FileNotFoundException("Directory does not exist: " + aDirectory);
        }
        if (!aDirectory.isDirectory()) {
            throw new IllegalArgumentException("Is not a directory: " + aDirectory);
        }
        if (!aDirectory.canRead()) {
            throw new IllegalArgumentException("Directory cannot be read: " + aDirectory);
        }
    }
}
