<?xml version="1.0" encoding="UTF-8"?>
<java version="17" class="java.beans.XMLDecoder">
 <object class="com.ti.dvt.datamodel.core.DataModel">
  <void method="addSource">
   <object class="com.ti.dvt.datamodel.analysis.CodeCoveragePCBasedCounting">
    <void method="connectOutput">
     <object class="com.ti.dvt.datamodel.core.LineCountAnalyser">
      <void property="name">
       <string>LineCountAnalyser</string>
      </void>
     </object>
    </void>
    <void method="connectOutput">
     <int>1</int>
     <object class="com.ti.dvt.datamodel.core.UnlimitedBuffer">
      <void property="name">
       <string>FunctionCoverage</string>
      </void>
     </object>
    </void>
    <void property="name">
     <string>CodeCoverage</string>
    </void>
   </object>
  </void>
 </object>
</java>
