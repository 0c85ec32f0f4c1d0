public class FabricExample { public static void main(String[] a) { System.out.println("todo"); } }
