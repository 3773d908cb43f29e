package com.galnotix.escolar;

/**
 * Class for accessing Android resources.
 */
public final class R {
  private R() {}

  public static final class anim {
    public static int button_scale = 2130771992;
    private anim() {}
  }

  public static final class color {
    public static int black = 2131034145;
    public static int blue = 2131034146;
    public static int colorAccent = 2131034161;
    public static int colorPrimary = 2131034162;
    public static int colorPrimaryDark = 2131034163;
    public static int ic_azul_launcher_background = 2131034212;
    public static int ic_dene_launcher_background = 2131034213;
    public static int ic_galnotix_launcher_background = 2131034214;
    public static int semaforo_amarillo = 2131034885;
    public static int semaforo_gris = 2131034886;
    public static int semaforo_naranja = 2131034887;
    public static int semaforo_negro = 2131034888;
    public static int semaforo_rojo = 2131034889;
    public static int white = 2131034898;
    private color() {}
  }

  public static final class drawable {
    public static int alerta = 2131165304;
    public static int boton_eliminar = 2131165307;
    public static int btn_gradient = 2131165312;
    public static int card_background = 2131165317;
    public static int cerrar = 2131165318;
    public static int circle_default = 2131165319;
    public static int colorfond = 2131165320;
    public static int colorful = 2131165321;
    public static int contactos = 2131165322;
    public static int edt_ground = 2131165328;
    public static int error_image = 2131165329;
    public static int fondodeni = 2131165330;
    public static int ic_launcher_background = 2131165341;
    public static int ic_launcher_foreground = 2131165342;
    public static int ic_password = 2131165350;
    public static int ic_usuario = 2131165352;
    public static int logo = 2131165354;
    public static int reloj = 2131165427;
    public static int rounded_background = 2131165428;
    public static int rounded_corner = 2131165429;
    public static int salida = 2131165430;
    public static int usuario = 2131165434;
    private drawable() {}
  }

  public static final class font {
    public static int hola = 2131230720;
    public static int mi_fuente_dos = 2131230721;
    public static int mi_nombre = 2131230722;
    private font() {}
  }

  public static final class id {
    public static int btnCerrar = 2131296354;
    public static int btnCloseModal = 2131296355;
    public static int btnDatosPersonales = 2131296356;
    public static int btnIncidencias = 2131296357;
    public static int btnRegistros = 2131296358;
    public static int btnVerificar = 2131296359;
    public static int carouselImage = 2131296364;
    public static int checkAcuerdos = 2131296374;
    public static int containermenu = 2131296389;
    public static int descripcion = 2131296409;
    public static int edtCorreo = 2131296439;
    public static int edtDerecgosAutor = 2131296440;
    public static int edtToken = 2131296441;
    public static int fecha_alta = 2131296453;
    public static int fecha_incidencia = 2131296454;
    public static int fragment_datos = 2131296469;
    public static int header = 2131296480;
    public static int header_title = 2131296481;
    public static int horizontalScrollIcons = 2131296487;
    public static int iconContainer = 2131296490;
    public static int imageView2 = 2131296496;
    public static int logoDeenedig = 2131296517;
    public static int modalViewPager = 2131296547;
    public static int nombre_involucrados = 2131296591;
    public static int nombre_victimario = 2131296592;
    public static int recyclerIncidencias = 2131296639;
    public static int relativeLayout = 2131296640;
    public static int semaforoCircle = 2131296672;
    public static int semaforoTitulo = 2131296673;
    public static int tableLayout = 2131296713;
    public static int textView = 2131296734;
    public static int textView2 = 2131296735;
    public static int titulo = 2131296749;
    public static int txtBienvenida = 2131296765;
    public static int txtCierre = 2131296766;
    public static int txtDatos = 2131296767;
    public static int txtDatosPersonales = 2131296768;
    public static int txtEscuela = 2131296769;
    public static int txtGrado = 2131296770;
    public static int txtGrupo = 2131296771;
    public static int txtIncidencias = 2131296772;
    public static int txtNombre = 2131296773;
    public static int txtNombreAlumnos = 2131296774;
    public static int txtRegistros = 2131296775;
    public static int txtTurno = 2131296776;
    private id() {}
  }

  public static final class layout {
    public static int activity_datos = 2131492892;
    public static int activity_incidencias = 2131492893;
    public static int activity_main = 2131492894;
    public static int activity_menu2 = 2131492895;
    public static int activity_principal = 2131492896;
    public static int activity_registros = 2131492897;
    public static int card_incidencia = 2131492898;
    public static int carousel_item = 2131492899;
    public static int header_incidencia = 2131492916;
    public static int modal_carousel = 2131492938;
    private layout() {}
  }

  public static final class mipmap {
    public static int ic_galnotix_launcher = 2131623936;
    public static int ic_galnotix_launcher_foreground = 2131623937;
    public static int ic_galnotix_launcher_round = 2131623938;
    public static int ic_launcher = 2131623939;
    public static int ic_launcher_round = 2131623940;
    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131755036;
    public static int bienvenido = 2131755038;
    public static int cerrar_sesion = 2131755052;
    public static int datos = 2131755057;
    public static int derechos_autor = 2131755058;
    public static int entradas = 2131755059;
    public static int fecha = 2131755065;
    public static int hora_entrada = 2131755067;
    public static int hora_salida = 2131755068;
    public static int incidencias = 2131755070;
    public static int logo_descripcion = 2131755072;
    public static int nombre_del_nino = 2131755173;
    public static int notificaciones_recurrentes = 2131755174;
    public static int sesion_iniciada = 2131755184;
    private string() {}
  }

  public static final class style {
    public static int Base_Theme_Notificacion2 = 2131820664;
    public static int Theme_Notificacion = 2131821173;
    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131951616;
    public static int data_extraction_rules = 2131951617;
    public static int network_security_config = 2131951618;
    private xml() {}
  }
}
