package com.ti.uia.autostart.enums;

public enum EnumTargetType
{
   EMULATOR(0),

   SIMULATOR(1),

   DSK(2),

   RESERVED_TYPE3(3),

   RESERVED_TYPE4(4),

   NON_DEBUGGABLE_DEVICE(5),

   /**
    * New unknown target type that a client may be able to handle.
    */
   NEW_TARGET_TYPE(6);

   int targetType;

   private EnumTargetType(int targetType)
   {
      this.targetType = targetType;
      // Only NEW_TARGET_TYPE passes 6 here, so the clamp leaves it at 6; any later constant above
      // 5 would also read 6 from getInt().
      if (targetType > 5)
      {
         /*
          * Map values above 5 to the new target type so the client is not
          * encumbered with handling them
          */
         this.targetType = 6;
      }
   }

   /**
    * Matches on the stored int, not the Java ordinal; for example 5 gives NON_DEBUGGABLE_DEVICE,
    * and 7 throws IndexOutOfBoundsException.
    */
   public static EnumTargetType fromOrdinal(int i)
   {
      EnumTargetType[] enums = EnumTargetType.values();
      for (EnumTargetType currentEnum : enums)
      {
         if (currentEnum.getInt() == i)
         {
            return currentEnum;
         }
      }
      throw new IndexOutOfBoundsException("Invalid ordinal");
   }

   public int getInt()
   {
      return targetType;
   }
}
