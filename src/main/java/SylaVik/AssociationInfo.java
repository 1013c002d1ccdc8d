/*
 * Holds metadata for an association as string and int properties, most with a getter and a setter.
 * relationship, fromRole and toRole have no setters and are filled only by the buffer constructor.
 */
package SylaVik;

public class AssociationInfo extends MetadataElement {
   /**
    * Every field starts as "" or 0, so the getters on a fresh no-argument instance return empty
    * strings or zeros rather than null.
    */
   private String relationship = "";
   private String fromRole = "";
   private String namespace = "";
   private String label = "";
   private int multiplicity = 0;
   private String cardinality = "";
   private int sequence = 0;
   private String toRole = "";
   private String target = "";
   private String source = "";
   private int order = 0;
   private String note = "";

   public AssociationInfo() {
   }

   public String getFromRole() {
      return this.fromRole;
   }

   public String getNamespace() {
      return this.namespace;
   }

   public void setNamespace(String namespace) {
      this.namespace = namespace;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   public int getMultiplicity() {
      return this.multiplicity;
   }

   public void setMultiplicity(int multiplicity) {
      this.multiplicity = multiplicity;
   }

   public String getCardinality() {
      return this.cardinality;
   }

   public void setCardinality(String cardinality) {
      this.cardinality = cardinality;
   }

   public int getSequence() {
      return this.sequence;
   }

   public void setSequence(int sequence) {
      this.sequence = sequence;
   }

   /**
    * Returns the stored relationship after passing it through resolve; getRelationship returns the
    * raw text.
    */
   public String getRelationshipText() {
      return resolve(this.relationship);
   }

   public String getToRole() {
      return this.toRole;
   }

   public String getTarget() {
      return this.target;
   }

   public void setTarget(String target) {
      this.target = target;
   }

   public String getSource() {
      return this.source;
   }

   public void setSource(String source) {
      this.source = source;
   }

   public int getOrder() {
      return this.order;
   }

   public void setOrder(int order) {
      this.order = order;
   }

   public String getNote() {
      return this.note;
   }

   public void setNote(String note) {
      this.note = note;
   }

   /**
    * The base class takes name and buffer first, then the three role attributes are read from the
    * same buffer and stored exactly as getAttribute returns them.
    */
   public AssociationInfo(String name, SourceBuffer buffer) {
      super(name, buffer);
      this.relationship = buffer.getAttribute("Relationship");
      this.fromRole = buffer.getAttribute("FromRole");
      this.toRole = buffer.getAttribute("ToRole");
   }

   public String getRelationship() {
      return this.relationship;
   }

   /**
    * The fields declared here are all strings or ints, which are immutable, so copying them field
    * by field shares no mutable state.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
