/*
 * A dialog that shows the declared fields of an object the caller passes in, lets the user edit
 * them, and hands that same object to the subclass on OK. onCreate sizes the window from
 * ProductInfo, then builds one row per field and an OK button. Each row's listener writes the new
 * value back into the caller's object by reflection, so edits apply at once, even if OK is never
 * pressed.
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
import com.test.system.ProductInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class TestConfigDialog extends Dialog {
		private static final String    TAG ="test_tag_andcomlib_TestConfigDialog";
		
	    Context context =null;
	    ViewGroup.LayoutParams  W_H_MathParentLayoutPara
	                        =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	    LinearLayout.LayoutParams W_Match_H_WrapLayoutParam  
	                                                =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    LinearLayout.LayoutParams W_Wrap_H_WrapLayoutParams  
	                                                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	    Object testConfig =null;
	    /**
	     * Taken from testConfig in both constructors, so a null config throws there.
	     */
	    Class  cls =null;
		
		/**
		 * Same as the two-argument constructor but also applies a dialog theme.
		 */
		public TestConfigDialog(Context context,int theme,Object testConfig)
		{
		    super(context, theme);
		    this.context =context;
		    this.testConfig =testConfig;
		    cls =testConfig.getClass();
		}
		
		public TestConfigDialog(Context context,Object testConfig)
		{
		    super(context);
		    this.context =context;
		    this.testConfig =testConfig;
		    cls =testConfig.getClass();
		}
		
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState) ;
	        Log.i(TAG, "onCreate");
	        setTitle("config param");
	        setView();
	    }
	    
	    private void addConfigView(final ViewGroup mainLayout)
	    {
	    	// Values are read once, when the view is built; later edits go to the object, not to
	    	// this map.
	    	LinkedHashMap<String,Object> map =ClassUtils.getClassToMap(testConfig);
	    	
	    	for(Map.Entry<String,Object> configuration: map.entrySet())
	    	{
		    	final String fieldName =configuration.getKey();
		    	Object fieldValue =configuration.getValue();
                final String finalFieldName =fieldName;
                final Object finalTestConfig =testConfig;
	    	  // Comparing toString lets a Boolean value such as false, from
	    	  // ConfigurationTestDemo.isDisBond, become a checkbox; every other value, such as the
	    	  // Integer 5000, gets a number field.
	    	  if(fieldValue.toString().equals("true")||fieldValue.toString().equals("false"))
	    	  {
		        LinearLayout linearLayout = new LinearLayout(context);
		        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		        
		        
		        CheckBox cb = new CheckBox(context);
		        cb.setText(fieldName);
		        boolean value =fieldValue.toString().equals("true")?true :false;
		        //将cb的状态设为字段当前值
		        cb.setChecked(value);  
		        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				    public void onCheckedChanged(CompoundButton buttonView,
		    						boolean isChecked) {
				    	Log.i(TAG, "value:"+isChecked); 
				    	// cls is the same runtime class that getClassToMap scanned, so every
				    	// listed field is found here.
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
		        // Together with Integer.parseInt below, once a valid number is typed the field
		        // holds an Integer, whatever type it had before.
		        et.setInputType(InputType.TYPE_CLASS_NUMBER);
		        et.addTextChangedListener(new TextWatcher(){

		    		@Override
		    		public void onTextChanged(CharSequence s, int start,
		    				int before, int count) {
		    			Log.i(TAG, "value:"+et.getText().toString()); 
		    			// Clearing the field, or text that is no int, leaves the last stored value in
		    			// place. Typing "124" stores 1, 12, then 124.
		    			if(!et.getText().toString().equals(""))
		    			{
		    				try {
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
					// Passes the live object; all edits made so far are already in it.
					clickOkDo(testConfig);
				}
            	
            });
	        mainLayout.addView(btn,W_Match_H_WrapLayoutParam); 
	    }
	    
	    /**
	     * 点击OK时被执行，需要子类进行实现
	     * @param obj
	     */
	    public abstract void clickOkDo(Object obj);
	    
	    private void setView()
	    {
	  	  // The window takes these ProductInfo dimensions before any content is attached; the
	  	  // content itself is set only after all rows and the OK button are added.
	  	  int width = ProductInfo.getSrcWidth(context);
		  int height = ProductInfo.getSrcHeight(context);

		  getWindow().setLayout(width,height);
		  
	        LinearLayout mainLayout = new LinearLayout(context);
	        mainLayout.setOrientation(LinearLayout.VERTICAL);
	        mainLayout.setKeepScreenOn(true);

	      
	        addConfigView(mainLayout);
	        addOkButton(mainLayout);
	        this.setContentView(mainLayout, W_H_MathParentLayoutPara);
	    }

}
