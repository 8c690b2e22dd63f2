/*
 * A dialog that lists test settings read from an XML file and lets the user edit them before OK
 * hands the result to a subclass. onCreate passes map to XmlRead and, only when that read
 * succeeds, builds one row per map entry: a checkbox for values equal to the string true or false,
 * otherwise a number field. Each widget writes straight into the object returned by getTestConfig,
 * through reflection on the class named by classPath, so the object passed to clickOkDo already
 * holds the edits.
 */
package com.test.xml;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.test.poslog.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LandiTestConfigDialog extends Dialog {
		private static final String    TAG ="test_tag_andcomlib_TestConfigDialog";
		
	    Context context =null;
	    ViewGroup.LayoutParams  W_H_MathParentLayoutPara
	                        =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	    LinearLayout.LayoutParams W_Match_H_WrapLayoutParam  
	                                                =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    LinearLayout.LayoutParams W_Wrap_H_WrapLayoutParams  
	                                                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	    /**
	     * Built in addConfigView and shared by every row listener and the OK button; it stays null
	     * until the view is built.
	     */
	    Object testConfig =null;
	    XmlRead xmlRead =new XmlRead();
	    /**
	     * Handed to XmlRead in onCreate and then iterated to build the rows, in its insertion
	     * order.
	     */
	    LinkedHashMap<String, Object> map =new LinkedHashMap<String, Object>();
	    
	    String fileName =null;
	    String classPath =null;
	    String attribute =null;
	    String caseName =null;
		
	    /**
	     * @param context
	     * @param fileName                 文件路径
	     * @param classPath                结构体的classpath
	     * @param attribute                例如: attribute 为 name id 等等
	     * @param caseName                 结构体参数标识，如classpath的实用目的表示 例如 HttpOrHttps
	     */
		public LandiTestConfigDialog(Context context,String fileName,String classPath,String attribute,String caseName)
		{
		    super(context);
		    this.context =context;
		    
		    this.caseName =caseName;
		    this.fileName =fileName;
		    this.attribute =attribute;
		    this.classPath =classPath;
		}
		
	 
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState) ;
	        Log.i(TAG, "onCreate");
	        setTitle("config param");
	        
	        // If reading fails no content view is set, so the dialog shows only its title and has
	        // no OK button.
	        boolean isTrue =saxReader(fileName, attribute, caseName);
	        Log.i(TAG, "解析是否成功:"+isTrue);
		   if(isTrue)
		   {
			   setView();
		   }
	    }
	    
	    private boolean saxReader(String fileName,String attribute,String caseName)
	    {
	    	
	        boolean isTrue =false;
	    	// 以"/"开头的路径为外部文件，否则为内部资源
	    	if(fileName.startsWith("/"))
	    	{
	    		isTrue =xmlRead.readXmlOut(fileName,attribute,caseName,map);
	    		
	    	}else
	    	{
	    		// demo's relative path com/test/xml/ConfigurationTestDemo.xml takes this branch.
	    		isTrue =xmlRead.readXmlIn(fileName,attribute,caseName,map);
	    	}

	    	return isTrue;

	    }	
	    
	    private void addConfigView(final ViewGroup mainLayout)
	    {
	    	// cls is null when classPath names no class, because getTestConfigClass prints the
	    	// lookup error and returns null.
	    	testConfig =xmlRead.getTestConfig(classPath, map);
	    	
	    	final Class cls =ClassUtils.getTestConfigClass(classPath);
	    	
	    	for(Map.Entry<String,Object> configuration: map.entrySet())
	    	{
		    	final String fieldName =configuration.getKey();
		    	Object fieldValue =configuration.getValue();
                final String finalFieldName =fieldName;
                // Final copies so the anonymous listeners below can capture them.
                final Object finalTestConfig =testConfig;
	    	  // Only values equal to the strings true or false get a checkbox; any other value,
	    	  // such as 50, gets a numeric text field.
	    	  if(fieldValue.equals("true")||fieldValue.equals("false"))
	    	  {
		        LinearLayout linearLayout = new LinearLayout(context);
		        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		        
		        
		        CheckBox cb = new CheckBox(context);
		        cb.setText(fieldName);
		        boolean value =fieldValue.equals("true")?true :false;
		        //将cb的状态设为字段当前值
		        cb.setChecked(value);  
		        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				    public void onCheckedChanged(CompoundButton buttonView,
		    						boolean isChecked) {
				    	Log.i(TAG, "value:"+isChecked); 
				    	// Stores a Boolean, whatever value type the field held before.
				    	ClassUtils.setFiled(cls,finalTestConfig,finalFieldName,isChecked? true :false);
		    			
		    		}
		    	}); 
		        
		        linearLayout.addView(cb, W_Wrap_H_WrapLayoutParams);

		        mainLayout.addView(linearLayout,W_Match_H_WrapLayoutParam);
		        
		       
	    	  }else{
	    		  
	    		  	Log.i(TAG, "add configuration view");
		        LinearLayout linearLayout = new LinearLayout(context);
		        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		        
		        TextView tv =new TextView(context);
		        tv.setText(fieldName);
		        
		        final EditText et =new EditText(context);
		        et.setText(fieldValue.toString());
		        // Number input keeps the keyboard to digits, which suits the Integer.parseInt
		        // below.
		        et.setInputType(InputType.TYPE_CLASS_NUMBER);
		        et.addTextChangedListener(new TextWatcher(){

		    		@Override
		    		public void onTextChanged(CharSequence s, int start,
		    				int before, int count) {
		    			Log.i(TAG, "value:"+et.getText().toString()); 
		    			// Clearing the field, or text that is no int, leaves the last stored value in
		    			// place. Each keystroke stores the whole number so far: typing "50" stores 5,
		    			// then 50.
		    			if(!et.getText().toString().equals(""))
		    			{
		    				try {
		    					// Stores a boxed Integer, so the field's type must accept Integer,
		    					// as an Object field does.
		    					ClassUtils.setFiled(cls,finalTestConfig,finalFieldName,Integer.parseInt(et.getText().toString()));
		    				} catch (NumberFormatException e) {
		    					// too long for an int, or no number: the last stored value stays
		    				}
		    			}
		    			
		    		}

		    		@Override
		    		public void beforeTextChanged(CharSequence s, int start,
		    				int count, int after) {
		    			
		    		}

		    		@Override
		    		public void afterTextChanged(Editable s) {
		    			
		    		}
		    		
		    	});
		        
		        linearLayout.addView(tv, W_Wrap_H_WrapLayoutParams);
		        linearLayout.addView(et,W_Match_H_WrapLayoutParam);
		        mainLayout.addView(linearLayout,W_Match_H_WrapLayoutParam);
	    		  
	    	  }
	        }
	    }
	    
	    private void addOkButton(ViewGroup mainLayout)
	    {
	        Button btn =new Button(context);
	        btn.setText("OK");
	        btn.setOnClickListener(new View.OnClickListener()
            {

				@Override
				public void onClick(View v) {
					// Passes the same object the listeners edited, so the subclass sees every
					// change made so far.
					clickOkDo(testConfig);
				}
            	
            });
	        mainLayout.addView(btn,W_Match_H_WrapLayoutParam); 
	    }
	    
        /**接口，在点击ok时被执行
	     * OK的点击方法，需要子类进行实现
	     */
	    public abstract void clickOkDo(Object config);
	    
	    private void setView()
	    {
	        LinearLayout mainLayout = new LinearLayout(context);
	        mainLayout.setOrientation(LinearLayout.VERTICAL);
	        mainLayout.setKeepScreenOn(true);
	        // Setting the content first works because rows are added to mainLayout afterwards and
	        // appear in that order, followed by OK.
	        this.setContentView(mainLayout, W_H_MathParentLayoutPara);
	      
	        addConfigView(mainLayout);
	        addOkButton(mainLayout);
	    }
	    
	    private void demo(Context context)
	    {
	        // Example use: an anonymous subclass whose clickOkDo casts the config to
	        // ConfigurationTestDemo, logs every field and closes the dialog.
	        LandiTestConfigDialog dialog =new LandiTestConfigDialog(context,"com/test/xml/ConfigurationTestDemo.xml","ConfigurationTestDemo","name","BtCtsSdk") {
			
				@Override
				public void clickOkDo(Object object) {
					ConfigurationTestDemo configuration =( ConfigurationTestDemo)object;
					Log.i(TAG,"@@@@@exchangeDataTimeout:"+configuration.exchangeDataTimeout);
					Log.i(TAG,"@@@@@exchangeDataTime:"+configuration.exchangeDataTime);
					Log.i(TAG,"@@@@@exchangeDataLength:"+configuration.exchangeDataLength);
					Log.i(TAG,"@@@@@isDisBond:"+configuration.isDisBond);
					Log.i(TAG,"@@@@@openTime:"+configuration.openTime);
					Log.i(TAG,"@@@@@scanTime:"+configuration.scanTime);
					this.cancel();
					
				}
			};
			dialog.show();
	    }
	    
}
